/*
 * Builds a bottom-anchored sheet in code: an items container filled by setData and a fixed cancel
 * row under it. setData clears and rebuilds the rows, so it can be called again with new ways to
 * share. Cancelling dismisses the sheet and tells the listener; choosing a share row only tells
 * the listener and leaves the dialog open, so closing it after a share is up to the caller.
 */
package com.zennora.reader.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.novel.reader.lian.R;
import com.zennora.reader.mvp.model.RespBean.ShareInfoBean;

import java.util.List;

/**
 * The share panel at the bottom of the screen: one row per way to share the book, and cancel.
 * The listener is told the way chosen, or that the panel was cancelled.
 */
public class ShareDialog extends Dialog {

    public interface OnShareListener {
        void onShare(ShareInfoBean infoBean);

        void onCancel();
    }

    /**
     * Holds only the share rows, so rebuilding them never removes the cancel row below.
     */
    private final LinearLayout itemsLayout;
    private OnShareListener listener;

    public ShareDialog(Activity activity) {
        super(activity, R.style.IOSDialogStyle);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(ContextCompat.getColor(activity, R.color.white_main));
        itemsLayout = new LinearLayout(activity);
        itemsLayout.setOrientation(LinearLayout.VERTICAL);
        root.addView(itemsLayout);
        TextView cancelView = newRow(activity.getString(R.string.cancel));
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
        root.addView(cancelView);
        setContentView(root);
        // getWindow can return null, hence the check; BOTTOM gravity pins the sheet to the bottom
        // edge of the screen.
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
        }
    }

    /** The ways offered to share the book (bookId: the book shared; the rows need only the ways). */
    public void setData(int bookId, List<ShareInfoBean> shareInfos) {
        // Clearing first keeps repeated calls from stacking duplicate rows; bookId plays no part
        // in building them, and shareInfos must not be null.
        itemsLayout.removeAllViews();
        for (final ShareInfoBean info : shareInfos) {
            TextView row = newRow(info.getName());
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onShare(info);
                    }
                }
            });
            itemsLayout.addView(row);
        }
    }

    public void setOnShareListener(OnShareListener listener) {
        this.listener = listener;
    }

    private TextView newRow(String text) {
        TextView row = new TextView(getContext());
        // 14dp converted to pixels by the screen density, for example 42 px at density 3.0.
        int padding = (int) (14 * getContext().getResources().getDisplayMetrics().density);
        row.setPadding(padding, padding, padding, padding);
        row.setGravity(Gravity.CENTER);
        row.setTextColor(ContextCompat.getColor(getContext(), R.color.gray_33));
        row.setText(text);
        return row;
    }
}
