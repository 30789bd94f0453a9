package com.zennora.reader.subscribe;

import com.zennora.reader.mvp.model.RespBean.ChapterSubscribeFaceValueRespBean;
import com.zennora.reader.util.ConfigStore;

import org.json.JSONObject;

/**
 * The tags ("best value", ...) shown on the batch subscribe price options: the server's config
 * "subscribe_tag_texts" gives the text of each option tag_type.
 */
public class SubscribeTagManager {
    private static final SubscribeTagManager instance = new SubscribeTagManager();

    private SubscribeTagManager() {
    }

    public static SubscribeTagManager getInstance() {
        return instance;
    }

    /** The option's tag text, or null when it has none. */
    public String getTag(ChapterSubscribeFaceValueRespBean.DataBean.OptionsBean option) {
        JSONObject texts = ConfigStore.getJSONObject("subscribe_tag_texts");
        if (option == null || texts == null || option.tag_type == 0) {
            return null;
        }
        return texts.optString(String.valueOf(option.tag_type), null);
    }
}
