/*
 * Drives the reader's menu and the reading-settings pages in Robolectric and checks that their
 * effects reach the open reader. The line space and background in the shared ReaderSettings are
 * saved when the test object is built. restoreSettings writes them back and turns eye protection
 * off. The single test opens the reader from MainActivity and taps its menu controls. It then
 * starts ReadSettingActivity and ProtectEyesActivity from their recorded for-result intents and
 * hands each result back with receiveResult: eyes to settings first, then settings to the reader.
 */
package com.zennora.reader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.SwitchCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.novel.reader.lian.R;
import com.zennora.reader.config.ReaderSettings;
import com.zennora.reader.reading.ReaderTestBase;
import com.zennora.reader.util.ActivityNavigator;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/**
 * J14, the reading settings opened from the reader's menu: a wider line space and eye
 * protection (set on its own page) come back to the reader, which lays its page out again with
 * fewer lines and puts the eye-protection filter over itself.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ReadSettingFlowTest extends ReaderTestBase {

    /**
     * Read when the test object is built, before the test sets index 1, so restoreSettings puts
     * back the value the run started with.
     */
    private final int lineSpace = ReaderSettings.getInstance().getLineSpaceIndex();
    private final int background = ReaderSettings.getInstance().getReaderBackground();

    /** The settings outlive the test (ReaderSettings keeps its store in a static field). */
    @After
    public void restoreSettings() {
        ReaderSettings.getInstance().setLineSpaceIndex(lineSpace);
        // Eye mode is reset to false rather than to a saved value, because the test always ends
        // with it on.
        ReaderSettings.getInstance().setProtectEyeMode(false);
        ReaderSettings.getInstance().setReaderBackground(background);
    }

    @Test
    public void lineSpaceAndEyeProtectionSetInTheSettingsShowInTheReader() throws Exception {
        // A known starting index below the 5 that the "biggest" choice stores later, so the line
        // count after the change can be compared with this one.
        ReaderSettings.getInstance().setLineSpaceIndex(1);
        MainActivity main = startMain();
        ActivityNavigator.openReadBook(main, 300);
        ReadBookActivity reader = startNext(main);
        assertTrue(waitFor(() -> reader.readController.isReady()));
        // Baselines: the current page's line count, and the decor view's child count, which rises
        // by one when the eye-protection filter is added.
        int linesBefore = reader.readController.getCurrentPage().lines.size();
        int decorChildren = ((ViewGroup) reader.getWindow().getDecorView()).getChildCount();

        View page = reader.viewHolder.readView;
        long now = SystemClock.uptimeMillis();
        // A down and an up event 50 ms apart at the page's centre make a tap in the middle of the
        // page; idle(500) gives the menu time to come up before its controls are tapped.
        page.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, page.getWidth() / 2f, page.getHeight() / 2f, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, page.getWidth() / 2f, page.getHeight() / 2f, 0));
        idle(500);
        tapOnScreen(reader.findViewById(R.id.more_setting));
        // One size up must give fewer lines; one size down must restore the exact count, so the
        // font is back where it was before the line-space check.
        tapOnScreen(reader.viewHolder.incrementFontSizeIcon);
        int linesBigger = reader.readController.getCurrentPage().lines.size();
        tapOnScreen(reader.viewHolder.decrementFontSizeIcon);
        System.out.println("reader lines on the page: " + linesBefore + ", " + linesBigger + " a font size up");
        assertTrue(linesBigger < linesBefore && reader.readController.getCurrentPage().lines.size() == linesBefore);
        tapOnScreen(reader.viewHolder.background2);
        assertEquals(2, ReaderSettings.getInstance().getReaderBackground());
        // the bar starts at the system's brightness (128 of 255, 50%); a step up gives 60%
        tapOnScreen(reader.viewHolder.brightLight);
        assertEquals(0.6f, reader.getWindow().getAttributes().screenBrightness, 0.001f);
        // The first tap adds one decor child. The second tap turns eye protection off again, so
        // the later extra child can only come from the switch on ProtectEyesActivity.
        tapOnScreen(reader.viewHolder.protectEyeModeLayout);
        assertEquals(decorChildren + 1, ((ViewGroup) reader.getWindow().getDecorView()).getChildCount());
        tapOnScreen(reader.viewHolder.protectEyeModeLayout);
        tapOnScreen(reader.findViewById(R.id.tv_more));
        // The shadow records the reader's start-for-result instead of running it; the test starts
        // the page from that intent and later passes the same intent to receiveResult as the
        // request.
        ShadowActivity.IntentForResult toSettings = shadowOf(reader).getNextStartedActivityForResult();
        ReadSettingActivity settings = start(ReadSettingActivity.class, toSettings.intent);

        settings.findViewById(R.id.tv_line_spacing_biggest).performClick();
        assertEquals(5, ReaderSettings.getInstance().getLineSpaceIndex());
        settings.findViewById(R.id.ly_protect_eye_mode).performClick();
        ShadowActivity.IntentForResult toEyes = shadowOf(settings).getNextStartedActivityForResult();
        ProtectEyesActivity eyes = start(ProtectEyesActivity.class, toEyes.intent);
        ((SwitchCompat) eyes.findViewById(R.id.sc_protect_eye)).setChecked(true);
        // Finishing fixes the eye page's result code and intent, which receiveResult then delivers
        // to the settings page.
        eyes.finish();
        shadowOf(settings).receiveResult(toEyes.intent, shadowOf(eyes).getResultCode(), shadowOf(eyes).getResultIntent());
        settings.finish();
        // The settings page must finish with RESULT_OK for the reader to take the new settings.
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        shadowOf(reader).receiveResult(toSettings.intent, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());

        // By now the reader has laid the page out again with line-space index 5.
        int linesAfter = reader.readController.getCurrentPage().lines.size();
        System.out.println("reader lines on the page: " + linesBefore + " before, " + linesAfter + " after the wider line space");
        assertTrue(linesAfter < linesBefore);
        assertEquals("the eye-protection filter covers the reader", decorChildren + 1,
                ((ViewGroup) reader.getWindow().getDecorView()).getChildCount());
        assertFalse(reader.isFinishing());
    }

    /** Taps a control of the reader's menu as a user can: it has a size and lies inside the window. */
    private static void tapOnScreen(View control) {
        // Lets pending layout run before the control's size and position are checked.
        idle(100);
        com.zennora.reader.TestHost.assertOnScreen(control);
        control.performClick();
    }
}
