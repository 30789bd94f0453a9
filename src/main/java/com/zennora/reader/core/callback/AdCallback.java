package com.zennora.reader.core.callback;

/** The end of an ad load: code 1 with the ad as data, any other code with a message when none came. */
public interface AdCallback {
    void run(int code, String message, Object data);
}
