package com.zennora.reader.config;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PrefConfigTest {

    @Test
    public void privacyCheckPassesUnlessConsentIsNeededAndNotGiven() {
        // The app's start marks consent needed until it is given, and PrefConfig keeps the
        // preferences of the first test's app: set the state this test starts from.
        PrefConfig.setHasAgreeProvancy(false);
        PrefConfig.setHasAgreeServiceProvancy(false);
        PrefConfig.setNeedShowProvancy(false);
        assertTrue(PrefConfig.isPrivacyCheckPassed());
        PrefConfig.setNeedShowProvancy(true);
        assertFalse(PrefConfig.isPrivacyCheckPassed());
        PrefConfig.setHasAgreeProvancy(true);
        assertFalse(PrefConfig.isPrivacyCheckPassed());
        PrefConfig.setHasAgreeServiceProvancy(true);
        assertTrue(PrefConfig.isPrivacyCheckPassed());
    }
}
