package com.zennora.reader.dialog.ad;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.novel.reader.lian.R;
import com.zennora.reader.mvp.model.ReadConfigBean;

/**
 * The ad close dialog of pages that set it up by hand: the choices of
 * {@link com.zennora.reader.dialog.AdCloseDialog}, told to a {@link Callback}; the settings
 * choice can be hidden.
 */
public class AdCloseDialog extends com.zennora.reader.dialog.AdCloseDialog {
    private ReadConfigBean.PageCloseAdConfModel closeAdConf;
    private boolean showSetting = true;

    public AdCloseDialog(Context context) {
        super(context);
    }

    public void setCloseAdConf(ReadConfigBean.PageCloseAdConfModel closeAdConf) {
        this.closeAdConf = closeAdConf;
    }

    public void setShowSetting(boolean showSetting) {
        this.showSetting = showSetting;
    }

    /** Builds the dialog's views, the settings choice shown or not. */
    public void initView() {
        create();
        findViewById(R.id.ad_close_setting).setVisibility(showSetting ? View.VISIBLE : View.GONE);
    }

    public void setCallback(final Callback callback) {
        setListener(new AdCloseListener() {
            @Override
            public void onRemoveAdClick(Dialog dialog, View view) {
                callback.onOtherClick(dialog, view);
            }

            @Override
            public void onCloseAd(Dialog dialog, View view, int which) {
                callback.onCloseClick(dialog, view, which);
            }

            @Override
            public void onSettingClick(Dialog dialog, View view) {
                callback.onSettingClick(dialog, view);
            }
        });
    }

    public interface Callback {
        void onSettingClick(Dialog dialog, View view);

        void onCloseClick(Dialog dialog, View view, int type);

        void onReportClick(Dialog dialog, View view);

        void onDislikeClick(Dialog dialog, View view);

        void onOtherClick(Dialog dialog, View view);
    }
}
