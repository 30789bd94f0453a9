package com.zennora.reader.listener;

/** A page's side of the subscribe panels it shows. */
public interface OnPageEventListener {
}
