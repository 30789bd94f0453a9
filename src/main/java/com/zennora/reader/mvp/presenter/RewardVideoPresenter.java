package com.zennora.reader.mvp.presenter;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.zennora.reader.mvp.VideoPageConfig;
import com.zennora.reader.mvp.model.RespBean.WFADRespBean;

/**
 * Shows a reward ad full screen over the page for the ad's duration. Staying to the end earns the
 * reward (onAdCompleted); closing it before (back key) skips it (onAdSkipped). Either way the
 * listener then hears onAdClosed.
 */
public class RewardVideoPresenter {
    private static final RewardVideoPresenter instance = new RewardVideoPresenter();

    private final Handler handler = new Handler(Looper.getMainLooper());

    private RewardVideoPresenter() {
    }

    public static RewardVideoPresenter getInstance() {
        return instance;
    }

    /**
     * Shows the ad of the slot over the activity; the listener hears what happens. A finishing
     * activity or a missing ad shows nothing (onAdDismissed). config says where it is shown from.
     */
    public void showRewardVideo(final Activity activity, int slotId, final WFADRespBean.DataBean.AdsBean ad,
                                final RewardVideoListener listener, VideoPageConfig config) {
        if (activity == null || activity.isFinishing() || ad == null) {
            if (listener != null) {
                listener.onAdDismissed();
            }
            return;
        }
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        ImageView image = new ImageView(activity);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        dialog.setContentView(image, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        Glide.with(activity).load(ad.getImgUrl()).into(image);
        final long startTime = SystemClock.elapsedRealtime();
        final boolean[] completed = {false};
        final Runnable completeTask = new Runnable() {
            @Override
            public void run() {
                completed[0] = true;
                if (listener != null) {
                    listener.onAdCompleted(ad, ad.getDuration());
                }
                dialog.dismiss();
            }
        };
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                handler.removeCallbacks(completeTask);
                if (listener != null) {
                    if (!completed[0]) {
                        int played = (int) ((SystemClock.elapsedRealtime() - startTime) / 1000);
                        listener.onAdSkipped(ad, false, played);
                    }
                    listener.onAdClosed(ad);
                }
            }
        });
        dialog.show();
        ad.reportShow();
        if (listener != null) {
            listener.onAdStarted(ad);
        }
        handler.postDelayed(completeTask, Math.max(0, ad.getDuration()) * 1000L);
    }
}
