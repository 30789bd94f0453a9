package com.zennora.reader.guide;

/** The shape of the hole a guide cuts around its target. */
public enum ShapeType {
    RECTANGLE, CIRCLE
}
