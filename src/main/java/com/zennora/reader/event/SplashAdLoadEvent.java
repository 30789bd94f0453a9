package com.zennora.reader.event;

/**
 * Posted when a splash ad request answers. tag is the start time of the request it answers
 * (as text), so the splash page can drop answers to older requests. splash_act_type 1 asks the
 * page to load an SDK splash instead.
 */
public class SplashAdLoadEvent {
    private final String tag;
    private final String welcome_session_id;
    private final String uniqid;
    private final long startTime;
    private final boolean preLoad;
    private final int splash_act_type;

    public SplashAdLoadEvent(String tag, String welcome_session_id, String uniqid, long startTime, boolean preLoad,
                             int splash_act_type) {
        this.tag = tag;
        this.welcome_session_id = welcome_session_id;
        this.uniqid = uniqid;
        this.startTime = startTime;
        this.preLoad = preLoad;
        this.splash_act_type = splash_act_type;
    }

    public String getTag() {
        return tag;
    }

    public String getWelcome_session_id() {
        return welcome_session_id;
    }

    public String getUniqid() {
        return uniqid;
    }

    public long getStartTime() {
        return startTime;
    }

    public boolean isPreLoad() {
        return preLoad;
    }

    public int getSplash_act_type() {
        return splash_act_type;
    }
}
