package com.zennora.reader.engine.ad.bubble;

import com.zennora.reader.bean.BottomBubbleAdConfBean;
import com.zennora.reader.mvp.model.RespBean.WFADRespBean;
import com.zennora.reader.mvp.presenter.BookShelfAdManager;

import java.util.List;

/** The bottom bubble ads: the ads loaded for the slot the bubble's config names. */
public class BubbleAdManager {
    private static final BubbleAdManager instance = new BubbleAdManager();

    public static BubbleAdManager getInstance() {
        return instance;
    }

    /** Takes the next ad loaded for the config's slot; null when none is loaded. */
    public WFADRespBean.DataBean.AdsBean getBubbleAd(BottomBubbleAdConfBean config, String extSourceId) {
        int slotId;
        try {
            slotId = Integer.parseInt(config.getPositionId());
        } catch (NumberFormatException e) {
            return null;
        }
        WFADRespBean.DataBean.AdsBean ad = BookShelfAdManager.getInstance().peekAd(false, slotId);
        BookShelfAdManager.getInstance().pollAd(false, slotId);
        return ad;
    }

    /** The ad's first picture. */
    public String getImageUrl(WFADRespBean.DataBean.AdsBean ad) {
        List<String> urls = ad.getMaterial() == null ? null : ad.getMaterial().getImage_urls();
        return urls == null || urls.isEmpty() ? null : urls.get(0);
    }
}
