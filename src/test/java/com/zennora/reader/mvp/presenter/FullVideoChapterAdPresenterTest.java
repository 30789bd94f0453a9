package com.zennora.reader.mvp.presenter;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * J24: the chapter full-screen video asks the ad SDK (stand-in: no ad); showing without a cached
 * ad loads instead, one request at a time, and the no-ad answer ends the load so the next show
 * asks again.
 */
@RunWith(RobolectricTestRunner.class)
public class FullVideoChapterAdPresenterTest {

    @Test
    public void showWithoutACachedAdLoadsOnceAndNoAdEndsTheLoad() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FullVideoChapterAdPresenter presenter = FullVideoChapterAdPresenter.getInstance();
        presenter.showFullVideoAd("945001", "chapter_end", activity);
        assertTrue("the show falls back to a load", presenter.loading);
        presenter.showFullVideoAd("945001", "chapter_end", activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(presenter.loading);
        assertFalse(presenter.cached);
        assertNull(presenter.fullVideoAd);

        presenter.showFullVideoAd("945002", "chapter_end", activity);
        assertTrue("after no ad the next show asks again", presenter.loading);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(presenter.showing);
    }
}
