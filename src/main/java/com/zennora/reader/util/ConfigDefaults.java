package com.zennora.reader.util;

import com.zennora.reader.mvp.model.RespBean.ConfigRespBean;

/**
 * Config values used when the server has not sent the matching part of the config.
 */
public class ConfigDefaults {

    /**
     * A fresh config with every field at its zero value: no ad slot, and an interval that
     * ReaderPrefs treats as a single day.
     */
    public static ConfigRespBean.HomeAppAdDialogConfig getDefaultHomeAppAdDialogConfig() {
        return new ConfigRespBean.HomeAppAdDialogConfig();
    }
}
