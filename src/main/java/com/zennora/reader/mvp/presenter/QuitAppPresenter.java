/*
 * Builds the quit dialog's views in code and shows them over the activity. The title and text come
 * from the config, or from string resources when the config or its field is null or empty. The
 * listener is read at click time, not when the dialog is built, so setting it after showDialog
 * still takes effect. Without a listener, the close, ad and stay buttons only dismiss the dialog.
 * The last dialog is kept so that a new call dismisses one still showing before it builds another.
 */
package com.zennora.reader.mvp.presenter;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.novel.reader.lian.R;
import com.zennora.reader.dialog.ConfirmDialog;
import com.zennora.reader.mvp.model.RespBean.ConfigRespBean;

/**
 * The dialog shown when the user leaves reading: the config's title and text, a button to leave
 * (positive), one to stay (negative), one to watch an ad and read without ads tomorrow (the
 * further action) and a close button. Each button goes to the ConfirmDialog.Listener.
 */
public class QuitAppPresenter {
    /**
     * May be null; every click handler checks it before use.
     */
    private ConfirmDialog.Listener listener;
    /**
     * The dialog from the latest showDialog call, used only to dismiss it if it is still showing
     * when another is requested.
     */
    private Dialog dialog;

    public void setListener(ConfirmDialog.Listener listener) {
        this.listener = listener;
    }

    /** Shows the dialog over the activity; bookId is the book being left (-1 for none). */
    public void showDialog(Activity activity, int bookId, ConfigRespBean.QuitAppDialogTypeConf config) {
        // A null or finishing activity gets no dialog, and the earlier dialog is left as it is.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        final Dialog shown = new Dialog(activity, R.style.IOSDialogStyle);
        // Padding in pixels from 20 density-independent units: at density 3 this is 60 px, and the
        // half used above and below is 30 px.
        int padding = (int) (20 * activity.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding / 2, padding, padding);
        root.setBackgroundColor(Color.WHITE);

        TextView close = new TextView(activity);
        close.setText("×");
        close.setTextSize(20);
        close.setGravity(Gravity.END);
        root.addView(close);

        TextView title = new TextView(activity);
        title.setTextSize(17);
        title.setTextColor(0xFF333333);
        // Both config and its title can be missing; either case falls back to the resource text.
        title.setText(config == null || TextUtils.isEmpty(config.getTitle())
                ? activity.getString(R.string.g5b_quit_title) : config.getTitle());
        root.addView(title);

        TextView content = new TextView(activity);
        content.setTextSize(14);
        content.setTextColor(0xFF666666);
        content.setPadding(0, padding / 2, 0, padding / 2);
        content.setText(config == null || TextUtils.isEmpty(config.getContent())
                ? activity.getString(R.string.g5b_quit_content) : config.getContent());
        root.addView(content);

        TextView action = button(activity, R.string.g5b_quit_watch_ad, padding);
        TextView negative = button(activity, R.string.g5b_quit_stay, padding);
        TextView positive = button(activity, R.string.g5b_quit_leave, padding);
        root.addView(action);
        root.addView(negative);
        root.addView(positive);
        // The order of the addView calls sets the order from top to bottom: close mark, title,
        // text, ad action, stay, leave.
        shown.setContentView(root);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a listener set, the listener decides whether the dialog closes; this branch
                // does not dismiss it itself.
                if (listener != null) {
                    listener.onClose(shown);
                } else {
                    shown.dismiss();
                }
            }
        });
        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCancelAction(shown, 1);
                } else {
                    shown.dismiss();
                }
            }
        });
        negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onNegative(shown);
                } else {
                    shown.dismiss();
                }
            }
        });
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the other buttons, leave always dismisses the dialog first and only then
                // tells the listener.
                shown.dismiss();
                if (listener != null) {
                    listener.onPositive(shown);
                }
            }
        });
        // Fires once the window is on screen, after shown.show() below.
        shown.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                if (listener != null) {
                    listener.onShow(shown);
                }
            }
        });
        // Stored before show(), so the dismiss check at the next call sees this dialog.
        dialog = shown;
        shown.show();
    }

    /**
     * A centred 15sp text button from a string resource id, in the red_main colour, with half the
     * padding above and below.
     */
    private static TextView button(Activity activity, int text, int padding) {
        TextView button = new TextView(activity);
        button.setText(text);
        button.setTextSize(15);
        button.setGravity(Gravity.CENTER);
        button.setPadding(0, padding / 2, 0, padding / 2);
        button.setTextColor(activity.getResources().getColor(R.color.red_main));
        return button;
    }
}
