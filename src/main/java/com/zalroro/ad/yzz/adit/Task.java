package com.zalroro.ad.yzz.adit;

import android.content.Context;

import com.baidu.protect.sdk.A688feb4d3de5b2abc43e5b3d83e19724262a7aea;

/**
 * Holds helper, context and info as final fields so a later run sees the values given at
 * construction.
 */
public class Task implements Runnable {
    public final Context context;
    public final AdHelper helper;
    public final String info;

    public Task(AdHelper helper, Context context, String info) {
        this.helper = helper;
        this.context = context;
        this.info = info;
    }

    @Override
    public void run() {
        // run takes no input, so null fills the argument slot after this.
        A688feb4d3de5b2abc43e5b3d83e19724262a7aea.V(-16274, this, null);
    }

}
