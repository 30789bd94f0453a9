/*
 * Base for activities that adapt their size through AutoSizeConfig, based on screen width with a
 * size value of 0.0f.
 */
package com.zennora.reader.activity;

import com.zennora.reader.view.autosize.AutoSizeConfig;

public abstract class BaseAutoSizeActivity extends BaseActivity implements AutoSizeConfig.CustomAdapt {

    @Override
    public boolean isBaseOnWidth() {
        return true;
    }

    @Override
    public float getSizeInDp() {
        return 0.0f;
    }

}
