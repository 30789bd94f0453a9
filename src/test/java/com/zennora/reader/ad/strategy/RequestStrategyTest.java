/*
 * Checks RequestStrategy's request budget against a profile stored in shared preferences before
 * each test, mapping code "code" to slot "slot" with platforms 1, 2 and 3. Each test builds a
 * fresh strategy, caps it at two requests and calls next with the same platform list until it
 * answers null.
 */
package com.zennora.reader.ad.strategy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.zennora.reader.ad.bases.base.PlSlotInfo;
import com.zennora.reader.ad.strategy.profile.ProfileProperties;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RequestStrategyTest {
    private static final List<Integer> DSPS = Arrays.asList(1, 2, 3);

    @Before
    public void storeProfile() {
        // The three entries' di values 1, 2 and 3 match DSPS, so each platform in the list has an
        // entry in this slot.
        String profile = "{\"cm\":[{\"ci\":\"code\",\"ms\":\"slot\"}],\"sl\":{\"slot\":{\"ls\":["
                + "{\"di\":1,\"si\":\"p1\",\"pr\":1},{\"di\":2,\"si\":\"p2\",\"pr\":2},"
                + "{\"di\":3,\"si\":\"p3\",\"pr\":3}]}}}";
        RuntimeEnvironment.getApplication()
                .getSharedPreferences(ProfileProperties.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString(ProfileProperties.KEY_PROFILE, profile).commit();
    }

    @Test
    public void nextStopsAtMaxReqCountUntilBudgetIsReturned() {
        RequestStrategy strategy = new RequestStrategy("q");
        strategy.setMaxReqCount(2);
        assertNotNull(strategy.next("code", null, DSPS));
        assertNotNull(strategy.next("code", null, DSPS));
        assertNull(strategy.next("code", null, DSPS));
        // dspNotSupport gives one request back, so the fourth next call answers again.
        strategy.dspNotSupport();
        assertNotNull(strategy.next("code", null, DSPS));
    }

    @Test
    public void filteredDspsAreSkippedWithoutUsingBudget() {
        RequestStrategy strategy = new RequestStrategy("q");
        strategy.setMaxReqCount(2);
        // With platform 2 filtered out, only 1 and 3 remain, and both fit the budget of two; the
        // set comparison leaves their order open.
        strategy.setFilterDsps(2);
        PlSlotInfo first = strategy.next("code", null, DSPS);
        PlSlotInfo second = strategy.next("code", null, DSPS);
        assertEquals(new HashSet<>(Arrays.asList(1, 3)),
                new HashSet<>(Arrays.asList(first.getDspId(), second.getDspId())));
        // No unfiltered platform is left, so next answers null.
        assertNull(strategy.next("code", null, DSPS));
    }
}
