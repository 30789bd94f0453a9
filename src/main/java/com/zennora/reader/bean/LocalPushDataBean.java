package com.zennora.reader.bean;

import java.io.Serializable;

/**
 * A local push (notification raised by the app itself).
 */
public class LocalPushDataBean {

    /**
     * Extra data of a local push, handed from the page the push opened on to the home page.
     */
    public static class ExtInfoData implements Serializable {
    }
}
