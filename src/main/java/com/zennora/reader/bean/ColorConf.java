package com.zennora.reader.bean;

/**
 * Colours of an ad style.
 */
public class ColorConf {
}
