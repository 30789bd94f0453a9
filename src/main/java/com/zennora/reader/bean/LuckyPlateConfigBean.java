package com.zennora.reader.bean;

import android.text.TextUtils;

/**
 * Lucky plate entry: the page it opens.
 */
public class LuckyPlateConfigBean {
    public String url;
    public String icon;
    public String text;

    public String getIcon() {
        return icon;
    }

    public String getText() {
        return text;
    }

    /**
     * Valid when there is a page to open.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(url);
    }
}
