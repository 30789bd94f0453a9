/*
 * Opens the VIP benefits page by passing the benefits bean's url to ActivityNavigator.openUrl; the
 * bean must not be null.
 */
package com.zennora.reader.dialog;

import android.app.Activity;

import com.zennora.reader.mvp.model.RespBean.VipListRespBean;
import com.zennora.reader.util.ActivityNavigator;

/**
 * Opens the page describing the VIP benefits.
 */
public class BenefitsNavigator {

    public static void open(Activity activity, VipListRespBean.DataBean.VipBenefitsBean benefits) {
        ActivityNavigator.openUrl(activity, benefits.url);
    }
}
