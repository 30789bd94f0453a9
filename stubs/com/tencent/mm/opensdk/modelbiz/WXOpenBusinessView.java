package com.tencent.mm.opensdk.modelbiz;

/**
 * Stand-in for the WeChat SDK's "open business view" request (used to sign fast pay): the kind of
 * business view and its query.
 */
public class WXOpenBusinessView {

    public static class Req {
        public String businessType;
        public String query;
        public String extInfo;
    }
}
