/*
 * Bottom sheet built in code in onCreate with two full-width rows: one opens the avatar choice
 * list and closes the sheet, the other just closes it. show() does nothing when its context is a
 * finishing Activity. Otherwise it shows the sheet and only then calls the optional show callback,
 * so the callback never hears of a skipped show.
 */
package com.zennora.reader.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.novel.reader.lian.R;
import com.zennora.reader.util.ActivityNavigator;

/**
 * Bottom sheet offering to change the avatar: "choose an avatar" opens the avatar list, "cancel"
 * closes the sheet. The callback hears when the sheet is shown.
 */
public class AvatarDialog extends Dialog {
    private final ShowCallback showCallback;

    /** Told when the sheet is shown. */
    public interface ShowCallback {
        void onShow();
    }

    public AvatarDialog(Context context, ShowCallback showCallback) {
        super(context);
        this.showCallback = showCallback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Drops the title bar; this has to come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout content = new LinearLayout(getContext());
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundResource(R.color.white_main);
        content.addView(option("选择头像", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityNavigator.openAvatarChooseList(getContext());
                dismiss();
            }
        }));
        content.addView(option("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        }));
        setContentView(content);
        // The window is anchored to the bottom and stretched to the screen's width after the
        // content is set.
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void show() {
        // Skipped only for a finishing Activity; contexts that are not Activities are always
        // shown.
        if (getContext() instanceof Activity && ((Activity) getContext()).isFinishing()) {
            return;
        }
        super.show();
        if (showCallback != null) {
            showCallback.onShow();
        }
    }

    private TextView option(String text, View.OnClickListener listener) {
        TextView view = new TextView(getContext());
        // 16dp in pixels on every side; at density 2 that is 32px.
        int padding = (int) (16 * getContext().getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        view.setGravity(Gravity.CENTER);
        view.setText(text);
        view.setOnClickListener(listener);
        return view;
    }
}
