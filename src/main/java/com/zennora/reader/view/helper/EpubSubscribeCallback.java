package com.zennora.reader.view.helper;

import android.app.Activity;

import com.zennora.reader.mvp.model.RespBean.BuyWholeBookRespBean;

/**
 * The page holding a NewEpubSubscribeView (the whole-book purchase panel): gives the panel its
 * activity and statistics codes, and hears how the purchase goes.
 */
public interface EpubSubscribeCallback {
    Activity getActivity();

    /** The external source id the panel's statistics are reported under. */
    String getSourceId();

    /** The page code the panel's statistics are reported under. */
    String getPageCode();

    /** A charge succeeded and the purchase starts again with the new balance. */
    default void onPayStart() {
    }

    /** The user cancelled the payment. */
    default void onPayCancel() {
    }

    /** The payment failed. */
    default void onPayFailed() {
    }

    /** Show a loading state with this message (null for the default one). */
    void onLoadingMessage(String message);

    void onHideLoading();

    /** The panel finished sliding away. */
    void onViewHidden();

    /** The bought book finished downloading. */
    default void onDownloadFinished() {
    }

    /** The whole book was bought; tag is the purchase request's tag. */
    void onWholeBuySuccess(BuyWholeBookRespBean.DataBean data, String tag);

    /** The user tapped the VIP tips to become VIP. */
    void onVipTipsClicked();


    /** Starts a page for a result the host passes back (the host's startActivityForResult). */
    void startActivityForResult(android.content.Intent intent, int requestCode);
}
