package com.zennora.reader.callback;

/** A page that shows ads: the codes its ad reports are sent under. */
public interface AdPageCallback {
    String getReportPageCode();

    String getReportSourceId();
}
