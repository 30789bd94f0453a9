package com.umeng.message;

import android.content.Context;

/**
 * Stand-in for the Umeng push SDK's PushAgent. There is no push service here: the agent is a
 * single object per process and onAppStart only records that the app started.
 */
public class PushAgent {
    private static PushAgent instance;

    private boolean appStarted;

    private PushAgent() {
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        return instance;
    }

    /** Called from the launch page so the push SDK can count app starts. */
    public void onAppStart() {
        appStarted = true;
    }
}
