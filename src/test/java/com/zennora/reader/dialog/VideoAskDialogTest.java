/*
 * Drives the watch-a-video dialog on the main looper, whose clock the test moves forward by hand.
 * A 3-second countdown is checked on its timer label and left to run out, which must give one
 * automatic confirm and close the dialog. A second dialog is cancelled by a tap and then given
 * time past its countdown, so only a cancel may be added. One listener writes every answer into a
 * string, so the whole order of answers is compared at once.
 */
package com.zennora.reader.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import com.novel.reader.lian.R;
import com.zennora.reader.mvp.presenter.video.VideoAskListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * J24: the "watch a video?" dialog confirms by itself when its countdown runs out, and a tap on
 * cancel reports a cancel with no confirm after it.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoAskDialogTest {
    /**
     * Holds every listener call in order as a token, so one comparison checks both which calls
     * came and that no others did.
     */
    private final StringBuilder answers = new StringBuilder();
    private final VideoAskListener listener = new VideoAskListener() {
        @Override
        public void onConfirm(DialogInterface dialog, boolean auto) {
            answers.append(auto ? "auto;" : "tap;");
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            answers.append("cancel;");
        }
    };

    @Test
    public void countdownConfirmsAndCancelStopsIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VideoAskDialog dialog = new VideoAskDialog(activity).setListener(listener).setTitle("看视频免广告")
                .setConfirmText("去看看").setCancelText("算了").setCountdownSeconds(3);
        dialog.show();
        assertEquals("3", ((TextView) dialog.findViewById(R.id.tv_time)).getText().toString());
        // One second of looper time moves the label from 3 to 2, so the label drops by one each
        // second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("2", ((TextView) dialog.findViewById(R.id.tv_time)).getText().toString());
        // Another 2.5 seconds brings the clock to 3.5 s, past the 3-second countdown with room to
        // spare, so the automatic confirm must have fired by now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertEquals("auto;", answers.toString());
        assertFalse(dialog.isShowing());

        VideoAskDialog second = new VideoAskDialog(activity).setListener(listener).setCountdownSeconds(2);
        second.show();
        second.findViewById(R.id.fl_cancel).performClick();
        // Three seconds is longer than this dialog's 2-second countdown, so if the cancel had not
        // stopped the timer, an "auto;" would follow "cancel;".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("auto;cancel;", answers.toString());
    }
}
