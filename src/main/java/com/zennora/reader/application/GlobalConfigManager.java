package com.zennora.reader.application;

import com.zennora.reader.config.PrefConfig;
import com.zennora.reader.mvp.model.RespBean.ConfigRespBean;

/**
 * Process-wide holder of the global config data answered by the server, and of the stage the
 * app start has reached. Reached through get() or getInstance().
 */
public class GlobalConfigManager {
    private static final GlobalConfigManager instance = new GlobalConfigManager();

    private volatile ConfigRespBean.DataBean configData;
    private volatile int initStage;

    private GlobalConfigManager() {
    }

    public static GlobalConfigManager get() {
        return instance;
    }

    public static GlobalConfigManager getInstance() {
        return instance;
    }

    /**
     * Null until config data has been loaded.
     */
    public ConfigRespBean.DataBean getConfigData() {
        return configData;
    }

    /**
     * The same data as getConfigData.
     */
    public ConfigRespBean.DataBean getGlobalConfig() {
        return configData;
    }

    /**
     * Records how far the app start has gone (1: entering home, 2: upgrade answer handled).
     */
    public void setInitStage(int stage) {
        initStage = stage;
    }

    /**
     * Keeps the config data of the latest config answer; the book report reasons it holds are
     * stored for the report page.
     */
    /** Drops the cached config; it is fetched again. */
    public void clearConfigCache() {
        configData = null;
    }

    public void setConfigData(ConfigRespBean.DataBean configData) {
        this.configData = configData;
        if (configData != null) {
            PrefConfig.setLockscreenMall(configData.lockscreen_mall_on, configData.lockscreen_mall_style,
                    configData.lockscreen_mall_abid, configData.lockscreen_mall_key, configData.lockscreen_mall_show_max);
        }
        if (configData != null && configData.getBook_report_cat_list() != null) {
            com.zennora.reader.config.ReaderSettings.getInstance().setBookReportCatList(configData.getBook_report_cat_list());
        }
    }

    /** The config data in force: the latest answer's, or all defaults before the first answer. */
    public ConfigRespBean.DataBean getConfig() {
        ConfigRespBean.DataBean data = configData;
        return data == null ? new ConfigRespBean.DataBean() : data;
    }

    /**
     * Downloads the theme's background picture (image_url) to the device (the themes folder, named
     * by the theme id), points the theme's bg_image at it and stores the theme; does nothing when
     * the theme has no picture address.
     * Call off the main thread.
     */
    public void downloadThemeResource(com.zennora.reader.database.model.ThemeClassifyResourceModel theme) {
        if (theme == null || theme.image_url == null || theme.image_url.isEmpty()) {
            return;
        }
        java.io.File file = new java.io.File(com.zennora.reader.config.AppDataManager.getDirPath("themes"),
                theme.getId() + ".img");
        try {
            java.net.HttpURLConnection connection =
                    (java.net.HttpURLConnection) new java.net.URL(theme.image_url).openConnection();
            try {
                java.io.InputStream input = connection.getInputStream();
                java.io.OutputStream output = new java.io.FileOutputStream(file);
                try {
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = input.read(buffer)) != -1) {
                        output.write(buffer, 0, read);
                    }
                } finally {
                    output.close();
                    input.close();
                }
            } finally {
                connection.disconnect();
            }
            theme.bg_image = file.getAbsolutePath();
            com.zennora.reader.dao.ThemeDbHelper.getInstance().saveTheme(theme);
        } catch (java.io.IOException e) {
            file.delete();
        }
    }

    /** The VIP list page's last tabs, shown at once on its next start. */
    private volatile com.zennora.reader.mvp.model.RespBean.VipListTabRespBean vipTabListResp;

    public com.zennora.reader.mvp.model.RespBean.VipListTabRespBean getVipTabListResp() {
        return vipTabListResp;
    }

    public void setVipTabListResp(com.zennora.reader.mvp.model.RespBean.VipListTabRespBean resp) {
        vipTabListResp = resp;
    }

    private volatile com.zennora.reader.mvp.model.RespBean.AuthRespBean.DataBean.MobileAutoConfig mobileAutoConfig;

    /** The carrier sign-in setting of the last authorization, or null. */
    public com.zennora.reader.mvp.model.RespBean.AuthRespBean.DataBean.MobileAutoConfig getMobileAutoConfig() {
        return mobileAutoConfig;
    }

    public void setMobileAutoConfig(com.zennora.reader.mvp.model.RespBean.AuthRespBean.DataBean.MobileAutoConfig config) {
        mobileAutoConfig = config;
    }

    /** The bottom bubble ad's settings for the page (bottom_bubble_ad_conf); all off by default. */
    public com.zennora.reader.bean.BottomBubbleAdConfBean getBottomBubbleAdConf(String pageCode) {
        com.zennora.reader.bean.BottomBubbleAdConfBean conf = com.zennora.reader.util.ConfigStore.getObject(
                "bottom_bubble_ad_conf_" + pageCode, com.zennora.reader.bean.BottomBubbleAdConfBean.class);
        return conf == null ? new com.zennora.reader.bean.BottomBubbleAdConfBean() : conf;
    }
}
