package com.zennora.reader.mvp.model.RespBean;

/** GDT's answer to a download ad's click: where the app's file is. */
public class GDTDownloadRespBean extends BaseRespBean<Object> {

    /** Which part of a GDT ad was tapped. */
    public static class ClickType {
        public static final int CLICK_TYPE_CONTENT = 0;
    }
}
