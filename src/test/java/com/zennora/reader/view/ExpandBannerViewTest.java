/*
 * Checks that an ExpandBannerView holding two banners, removed from its parent and added back,
 * still advances its ViewPager: after 3.5 s of main looper time the current item must be 1.
 */
package com.zennora.reader.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.FrameLayout;

import com.zennora.reader.adapter.BannerAdapter;
import com.zennora.reader.mvp.model.BannerInfoBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;

/** The banner strip of the top-up pages: taken off the screen and put back, it goes on turning. */
@RunWith(RobolectricTestRunner.class)
public class ExpandBannerViewTest {

    @Test
    public void theStripTurnsAgainOnceItIsBackOnTheScreen() throws Exception {
        com.zennora.reader.TestHost.reset();
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(page);
        page.setContentView(root);
        ExpandBannerView strip = new ExpandBannerView(page);
        BannerAdapter banners = new BannerAdapter(page);
        // Two empty beans are enough to give the pager two items.
        banners.setData(Arrays.asList(new BannerInfoBean(), new BannerInfoBean()));
        root.addView(strip);
        strip.setAdapter(banners);
        // The strip's first child is cast to ViewPager and read before the detach, so the same
        // pager is checked afterwards.
        ViewPager pages = (ViewPager) strip.getChildAt(0);

        // Removing and re-adding runs detach then attach with no looper time in between, the path
        // this test covers.
        root.removeView(strip);
        root.addView(strip);
        // 3.5 s of looper time must move the strip from item 0 to item 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        assertEquals(1, pages.getCurrentItem());
    }
}
