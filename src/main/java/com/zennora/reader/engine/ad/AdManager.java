package com.zennora.reader.engine.ad;

import android.app.Activity;
import android.text.TextUtils;

import com.bx.xmsdk.CampaignFragment;

/**
 * Helpers for showing ads from the app's ad server.
 */
public class AdManager {
    private static final AdManager instance = new AdManager();

    public static AdManager getInstance() {
        return instance;
    }

    /** Told the campaign page's title and load progress (0-100). */
    public interface ProgressListener {
        void onTitleChanged(String title);

        void onProgressChanged(int progress);
    }

    /**
     * The Xiaoman campaign page of the place id, passing its title and progress to listener; null
     * without a place id. from says where it was opened from; extra is not used.
     */
    public CampaignFragment createCampaignFragment(Activity activity, String placeId, int from, Object extra,
                                                   final ProgressListener listener) {
        if (TextUtils.isEmpty(placeId)) {
            return null;
        }
        CampaignFragment fragment = CampaignFragment.newInstance(placeId);
        fragment.setPageListener(new CampaignFragment.PageListener() {
            @Override
            public void onTitle(String title) {
                listener.onTitleChanged(title);
            }

            @Override
            public void onProgress(int progress) {
                listener.onProgressChanged(progress);
            }
        });
        return fragment;
    }

    /**
     * The drawable showing the logo of the ad network named by source, or -1 when there is none.
     * This build bundles no ad network logos, so the splash labels every ad with its source name
     * as text instead.
     */
    public static int getSourceIconRes(String source) {
        return -1;
    }

    /** Reports that the campaign entry of the material's place was shown (type: which entry). */
    public void reportExposure(com.bx.xmsdk.bean.MaterialBean material, int type) {
        com.zennora.reader.util.LogUtil.d("AdManager", "exposure " + material.getPlaceId() + " " + type);
    }

    /** Reports that the campaign entry of the material's place was tapped (type: which entry). */
    public void reportClick(com.bx.xmsdk.bean.MaterialBean material, int type) {
        com.zennora.reader.util.LogUtil.d("AdManager", "click " + material.getPlaceId() + " " + type);
    }
}
