package com.zennora.reader.util;

import com.zennora.reader.application.GlobalConfigManager;
import com.zennora.reader.mvp.model.RespBean.ConfigRespBean;

/**
 * Reads single settings out of the global config the server answered.
 */
public class GlobalConfigUtils {

    /**
     * The home app ad dialog part of the global config data. Null while the data has not been
     * loaded or has no such part; unlike ReadConfigUtil there is no built-in fallback.
     */
    public static ConfigRespBean.HomeAppAdDialogConfig getHomeAppAdDialogConfig() {
        ConfigRespBean.DataBean data = GlobalConfigManager.getInstance().getConfigData();
        return data == null ? null : data.getHome_app_ad_pop_data();
    }

    /**
     * The colour style of the ads on reading pages, from the feature config; 0 when unset.
     */
    public static int getReadAdColorStyle() {
        return ConfigStore.getInt("read_ad_color_style", 0);
    }
}
