package com.zennora.reader.util;

import static org.junit.Assert.assertEquals;

import com.zennora.reader.application.WKRApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReaderPrefsTest {

    @Test
    public void storedValuesReadBackWithTheirDefaultsAndRules() {
        // the splash slot id is read from the key the SDK slot setter stores
        assertEquals(34, ReaderPrefs.getSplashSlotId());
        ReaderPrefs.setSdkSplashSlotId(57);
        assertEquals(57, ReaderPrefs.getSplashSlotId());

        // the built-in ad access IP reads back as unset, any other stored IP as itself
        assertEquals("", ReaderPrefs.getAccessAdIp());
        ReaderPrefs.savePrefValue(WKRApplication.getInstance(), "key_access_ad_ip", "http://203.0.113.1/");
        assertEquals("", ReaderPrefs.getAccessAdIp());
        ReaderPrefs.savePrefValue(WKRApplication.getInstance(), "key_access_ad_ip", "http://198.51.100.7/");
        assertEquals("http://198.51.100.7/", ReaderPrefs.getAccessAdIp());
    }
}
