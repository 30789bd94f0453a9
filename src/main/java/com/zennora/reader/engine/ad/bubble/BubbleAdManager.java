package com.zennora.reader.engine.ad.bubble;

import com.zennora.reader.bean.BottomBubbleAdConfBean;
import com.zennora.reader.mvp.model.RespBean.WFADRespBean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The bottom bubble ads loaded for their ad positions (the ad engine's loads), handed out one at a
 * time to the page that shows the bubble.
 */
public class BubbleAdManager {
    private static final BubbleAdManager instance = new BubbleAdManager();
    private final Map<String, WFADRespBean.DataBean.AdsBean> loaded = new HashMap<>();

    public static BubbleAdManager getInstance() {
        return instance;
    }

    /** Takes the ad loaded for the config's position; null when none was loaded. */
    public synchronized WFADRespBean.DataBean.AdsBean getBubbleAd(BottomBubbleAdConfBean config, String extSourceId) {
        return config == null ? null : loaded.remove(config.getPositionId());
    }

    /** The first image of the ad's material, null when it has none. */
    public String getImageUrl(WFADRespBean.DataBean.AdsBean ad) {
        List<String> urls = ad == null || ad.getMaterial() == null ? null : ad.getMaterial().getImage_urls();
        return urls == null || urls.isEmpty() ? null : urls.get(0);
    }
}
