/*
 * Each call to show builds a new dialog whose only content is an ImageView that Glide fills from
 * the popup's image address. The click listener captures the activity, data and dialog so that a
 * tap can navigate first and then close.
 */
package com.zennora.reader.op;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.zennora.reader.mvp.model.RespBean.PopOpRespBean;
import com.zennora.reader.util.ActivityNavigator;

/**
 * Shows a page's operations popup: its picture in a dialog; a tap opens its link and closes it.
 */
public final class OpDialogHelper {

    private OpDialogHelper() {
    }

    public static void show(final Activity activity, String pageCode, final PopOpRespBean.DataBean data) {
        // Nothing is shown unless there is a live activity window and an image address to load.
        if (activity == null || activity.isFinishing() || data == null || TextUtils.isEmpty(data.getImage())) {
            return;
        }
        final Dialog dialog = new Dialog(activity);
        ImageView imageView = new ImageView(activity);
        imageView.setAdjustViewBounds(true);
        Glide.with(activity).load(data.getImage()).into(imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(data.getUrl())) {
                    ActivityNavigator.openUrl(activity, data.getUrl());
                }
                // Dismissal runs whether or not a link exists, so a tap always closes the popup.
                dialog.dismiss();
            }
        });
        dialog.setContentView(imageView);
        // A tap outside the picture closes it without opening the link.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }
}
