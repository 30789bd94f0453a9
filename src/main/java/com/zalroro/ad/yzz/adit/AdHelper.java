package com.zalroro.ad.yzz.adit;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;

import com.baidu.protect.sdk.A688feb4d3de5b2abc43e5b3d83e19724262a7aea;
import com.zalroro.ad.yzz.network.core.callback.InitListener;

// Method bodies are dispatched by id through the protector's native stub.
public final class AdHelper {

    /**
     * These fields are public and are never read or written by Java code here. state starts at 0
     * and handler at null.
     */
    public final Object lock = new Object();
    public int state = 0;

    public Handler handler = null;

    /**
     * Static entry, so null fills the receiver slot and the helper is passed as an ordinary
     * argument.
     */
    public static void bootstrap(AdHelper helper, Context context, String info) {
        A688feb4d3de5b2abc43e5b3d83e19724262a7aea.V(-16273, null, helper, context, info);
    }


    /**
     * Each negative id selects one body in the stub. Changing a number runs a different body, and
     * the arguments must keep this order.
     */
    public void attachActivity(Activity activity) {
        A688feb4d3de5b2abc43e5b3d83e19724262a7aea.V(-16276, this, activity);
    }

    public void attachApplication(Application application) {
        A688feb4d3de5b2abc43e5b3d83e19724262a7aea.V(-16275, this, application);
    }

    public void initWithListener(Application application, InitListener listener) {
        A688feb4d3de5b2abc43e5b3d83e19724262a7aea.V(-16366, this, application, listener);
    }

    public final void attachContext(Context context) {
        A688feb4d3de5b2abc43e5b3d83e19724262a7aea.V(-16365, this, context);
    }

    public final void prepare(Context context, String info) {
        A688feb4d3de5b2abc43e5b3d83e19724262a7aea.V(-16368, this, context, info);
    }

    public void setHandler(Handler handler) {
        A688feb4d3de5b2abc43e5b3d83e19724262a7aea.V(-16367, this, handler);
    }

    public boolean isReady() {
        // Takes no input, so null fills the argument slot. The boolean comes from the stub's Z
        // entry, not V.
        return A688feb4d3de5b2abc43e5b3d83e19724262a7aea.Z(-16362, this, null);
    }

    public final boolean hasFlag(int flag) {
        // The int flag follows the receiver as the only argument.
        return A688feb4d3de5b2abc43e5b3d83e19724262a7aea.Z(-16361, this, flag);
    }

    public final void setState(int state) {
        A688feb4d3de5b2abc43e5b3d83e19724262a7aea.V(-16364, this, state);
    }

    public final void registerLifecycle(Application application) {
        A688feb4d3de5b2abc43e5b3d83e19724262a7aea.V(-16363, this, application);
    }

    public void pause(Context context) {
        A688feb4d3de5b2abc43e5b3d83e19724262a7aea.V(-16358, this, context);
    }

    public final void reportEvent(Context context, String info) {
        A688feb4d3de5b2abc43e5b3d83e19724262a7aea.V(-16357, this, context, info);
    }

    public void resume(Context context) {
        A688feb4d3de5b2abc43e5b3d83e19724262a7aea.V(-16360, this, context);
    }

    public final void logEvent(Context context, String info) {
        A688feb4d3de5b2abc43e5b3d83e19724262a7aea.V(-16359, this, context, info);
    }

    public final void requestAd(Context context, String info) {
        A688feb4d3de5b2abc43e5b3d83e19724262a7aea.V(-16354, this, context, info);
    }

    public final void showAd(Context context, String info) {
        A688feb4d3de5b2abc43e5b3d83e19724262a7aea.V(-16353, this, context, info);
    }

    public final void closeAd(Context context, String info) {
        A688feb4d3de5b2abc43e5b3d83e19724262a7aea.V(-16356, this, context, info);
    }
}
