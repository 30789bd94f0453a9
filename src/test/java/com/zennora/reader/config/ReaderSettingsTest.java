/*
 * Checks that the shared ReaderSettings instance reads back the first-open flag it was given, and
 * that the channel falls back to DEFAULT_CHANNEL when none is named.
 */
package com.zennora.reader.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReaderSettingsTest {

    @Test
    public void settingsReadBackWithTheirDefaults() {
        ReaderSettings settings = ReaderSettings.getInstance();
        assertTrue(settings.isFirstOpen());
        settings.setFirstOpen(false);
        assertFalse(settings.isFirstOpen());
        // Puts the flag back to the true it started with, so the shared instance leaves this test
        // as it was found.
        settings.setFirstOpen(true);

        // the manifest names no CHANNEL, so the default channel is used
        assertEquals(ReaderSettings.DEFAULT_CHANNEL, ReaderSettings.getChannel());
    }
}
