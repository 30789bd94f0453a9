package com.zennora.reader.engine.ad.media;

import android.app.Activity;

/**
 * The ad shown when the user leaves a book's page. The ad stand-ins answer "no ad", so there is
 * never one to show and none is shown.
 */
public class ExitAdManager {
    private static final ExitAdManager instance = new ExitAdManager();

    private boolean shown;

    private ExitAdManager() {
    }

    public static ExitAdManager getInstance() {
        return instance;
    }

    /** Whether the exit ad was shown in this run of the app (it is shown at most once). */
    public boolean isShown() {
        return shown;
    }

    /** Shows the exit ad over the activity the user is leaving, when there is one (never). */
    public void showExitAd(Activity activity, String from) {
    }
}
