package com.zennora.reader.util;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;

import com.zennora.reader.application.WKRApplication;

/**
 * Shares a web page to WeChat, through WeChat's own share screens (to a friend, or to moments).
 * Without WeChat the user is told so.
 */
public class WXShareHelper {
    private static final WXShareHelper instance = new WXShareHelper();

    private WXShareHelper() {
    }

    public static WXShareHelper getInstance() {
        return instance;
    }

    /**
     * Shares the page (title, description and address; the cover is the page's own) to a friend,
     * or to moments when toTimeline.
     */
    public void shareWebPage(String title, String description, String cover, String url, boolean toTimeline) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, title + "\n" + description + "\n" + url);
        intent.setComponent(new ComponentName("com.tencent.mm", toTimeline
                ? "com.tencent.mm.ui.tools.ShareToTimeLineUI" : "com.tencent.mm.ui.tools.ShareImgUI"));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            WKRApplication.get().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtil.show("未安装微信");
        }
    }
}
