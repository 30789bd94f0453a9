package com.zennora.reader.application;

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
     * Keeps the config data of the latest config answer.
     */
    public void setConfigData(ConfigRespBean.DataBean configData) {
        this.configData = configData;
    }
}
