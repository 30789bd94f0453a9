package com.zennora.reader.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;

import com.zennora.reader.ad.bases.listener.AdInterstitialListener;
import com.zennora.reader.ad.bases.listener.NativeAdListener;
import com.zennora.reader.ad.bases.openbase.AdSlot;
import com.zennora.reader.ad.core.base.WXAdvNativeAd;
import com.zennora.reader.ad.shell.LianWxAd;
import com.zennora.reader.ad.strategy.profile.ProfileProperties;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * J24, ads: the native and interstitial loaders, as the app's ad entry (LianWxAd) builds them,
 * ask each platform slot the strategy profile gives for the app's slot; the platforms' stand-ins
 * have no ad, so the page's listener hears "no ad" (11040001) and the page goes on.
 */
@RunWith(RobolectricTestRunner.class)
public class AdLoadersTest {
    private final List<String> answers = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        com.zennora.reader.TestHost.reset();
        // Slot 24 (the audio page's bottom ad) and 60 each go to two platforms, 25 to one in a bid
        // (request mode 3); other slots to none.
        String profile = "{\"cm\":[{\"ci\":\"24\",\"ms\":\"m24\"},{\"ci\":\"60\",\"ms\":\"m60\"},{\"ci\":\"25\",\"ms\":\"m25\"}],\"sl\":{"
                + "\"m24\":{\"ls\":[{\"di\":1,\"si\":\"tt24\",\"pr\":1},{\"di\":2,\"si\":\"gdt24\",\"pr\":2}]},"
                + "\"m25\":{\"rm\":3,\"ls\":[{\"di\":1,\"si\":\"tt25\",\"pr\":1}]},"
                + "\"m60\":{\"ls\":[{\"di\":2,\"si\":\"gdt60\",\"pr\":1},{\"di\":1,\"si\":\"tt60\",\"pr\":2}]}}}";
        RuntimeEnvironment.getApplication().getSharedPreferences(ProfileProperties.PREFS_NAME,
                Context.MODE_PRIVATE).edit().putString(ProfileProperties.KEY_PROFILE, profile).commit();
    }

    @Test
    public void nativeAndInterstitialSlotsAskEachPlatformAndEndInNoAd() {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        LianWxAd.loadAdvNativeAd(slot("24"), page, nativeListener()).loadAds();
        LianWxAd.loadInterstitialAd(page, slot("60"), interstitialListener()).loadAds();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, answers.size());
        assertEquals("native 11040001 all dsp req failed", answers.get(0));
        assertEquals("interstitial 11040001 2:11040002:no ad\n1:11040002:no ad\n11040001:all dsp req failed\n",
                answers.get(1));
        assertFalse(page.isFinishing());
        assertEquals(View.VISIBLE, page.getWindow().getDecorView().getVisibility());
    }

    @Test
    public void unconfiguredSlotsAndClosedPagesStillAnswerNoAdOnce() {
        // A slot the profile does not map asks no platform and still answers.
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        LianWxAd.loadInterstitialAd(page, slot("99"), interstitialListener()).loadAds();
        // A bid that no platform answers still ends in no ad.
        LianWxAd.loadAdvNativeAd(slot("25"), page, nativeListener()).loadAds();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("native 11040001 all dsp req failed-1", answers.remove(1));
        // A page already closing gets no platform adapter: each platform fails with 1104002.
        page.finish();
        LianWxAd.loadInterstitialAd(page, slot("60"), interstitialListener()).loadAds();
        // The request's time limit passes after the answer: no second answer comes.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(4));

        assertEquals(2, answers.size());
        assertEquals("interstitial 11040001 11040001:all dsp req failed\n", answers.get(0));
        assertTrue(answers.get(1), answers.get(1).startsWith(
                "interstitial 11040001 2:1104002:not support the ad type.\n1:1104002:not support the ad type.\n"));
        try {
            LianWxAd.loadAdvNativeAd(null, page, nativeListener()).loadAds();
            throw new AssertionError("a load without a slot must fail");
        } catch (IllegalStateException expected) {
            assertEquals("params cannot be empty", expected.getMessage());
        }
    }

    private static AdSlot slot(String id) {
        return new AdSlot.Builder().setSlotId(id).setUserID("u1").setAdCount(1).build();
    }

    private NativeAdListener<List<WXAdvNativeAd>> nativeListener() {
        return new NativeAdListener<List<WXAdvNativeAd>>() {
            @Override
            public void onAdLoadSuccess(List<WXAdvNativeAd> ads) {
                answers.add("native ads " + ads.size());
            }

            @Override
            public void onAdLoadFailed(int code, String msg) {
                answers.add("native " + code + " " + msg);
            }
        };
    }

    private AdInterstitialListener interstitialListener() {
        return new AdInterstitialListener() {
            @Override
            public void onAdLoadSuccess(View view, String qid) {
                answers.add("interstitial shown " + qid);
            }

            @Override
            public void onAdLoadFailed(String qid, int errcode, String msg) {
                answers.add("interstitial " + errcode + " " + msg);
            }
        };
    }
}
