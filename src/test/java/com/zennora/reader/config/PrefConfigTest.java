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
        assertTrue(PrefConfig.isPrivacyCheckPassed());
        PrefConfig.setNeedShowProvancy(true);
        assertFalse(PrefConfig.isPrivacyCheckPassed());
        PrefConfig.setHasAgreeProvancy(true);
        assertTrue(PrefConfig.isPrivacyCheckPassed());
    }
}
