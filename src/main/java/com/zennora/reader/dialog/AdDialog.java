/*
 * Stands between a download ad and its download, with show() choosing the path. With needConfirm
 * false, its default, the dialog never appears and the confirm listener fires at once with a null
 * view. With needConfirm true the dialog opens, and its message names the ad's app when the bean
 * carries one. Either button closes it before calling the confirm or cancel listener. The
 * listeners get the bean last set by the constructor or setAdBean.
 */
package com.zennora.reader.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.novel.reader.lian.R;
import com.zennora.reader.mvp.model.RespBean.WFADRespBean;

/**
 * Asks before a download ad starts its download: names the app and offers confirm and cancel.
 * With need-confirm off the dialog does not ask and confirms as soon as it is shown.
 */
public class AdDialog extends Dialog implements View.OnClickListener {
    private WFADRespBean.DataBean.AdsBean adsBean;
    private boolean needConfirm;
    private ConfirmListener confirmListener;
    private CancelListener cancelListener;

    public AdDialog(Activity activity, WFADRespBean.DataBean.AdsBean adsBean) {
        super(activity, R.style.IOSDialogStyle);
        this.adsBean = adsBean;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_ad_confirm);
        // Falls back to the generic message when the bean, its app info or the app name is missing
        // or empty.
        String appName = adsBean != null && adsBean.getAd_app_info() != null
                ? adsBean.getAd_app_info().getApp_name() : null;
        TextView messageView = (TextView) findViewById(R.id.ad_confirm_message);
        messageView.setText(TextUtils.isEmpty(appName)
                ? getContext().getString(R.string.ad_download_confirm)
                : getContext().getString(R.string.ad_download_confirm_app, appName));
        View confirmView = findViewById(R.id.ad_confirm_ok);
        confirmView.setOnClickListener(this);
        findViewById(R.id.ad_confirm_cancel).setOnClickListener(this);
    }

    @Override
    public void show() {
        // Returning here skips super.show(), so onCreate never runs and no view is built.
        if (!needConfirm) {
            if (confirmListener != null) {
                confirmListener.onConfirm(this, null, adsBean);
            }
            return;
        }
        super.show();
    }

    public void setAdBean(WFADRespBean.DataBean.AdsBean adsBean) {
        this.adsBean = adsBean;
    }

    /**
     * Must be set to true before show() for the dialog to appear at all.
     */
    public void setNeedConfirm(boolean needConfirm) {
        this.needConfirm = needConfirm;
    }

    public void setConfirmListener(ConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    public void setCancelListener(CancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    @Override
    public void onClick(View v) {
        // Closes on either button before any listener runs; each listener is optional and may be
        // null.
        dismiss();
        if (v.getId() == R.id.ad_confirm_ok) {
            if (confirmListener != null) {
                confirmListener.onConfirm(this, v, adsBean);
            }
        } else if (v.getId() == R.id.ad_confirm_cancel) {
            if (cancelListener != null) {
                cancelListener.onCancel(this, v, adsBean);
            }
        }
    }

    public interface ConfirmListener {
        void onConfirm(Dialog dialog, View view, WFADRespBean.DataBean.AdsBean adsBean);
    }

    public interface CancelListener {
        void onCancel(Dialog dialog, View view, WFADRespBean.DataBean.AdsBean adsBean);
    }
}
