package com.zennora.reader.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.LinearLayout;

import com.novel.reader.lian.R;

/**
 * Base of the user level page's dialogs: the CustomDialog style and a white vertical panel built
 * in code, padded 16dp on all sides.
 */
public abstract class BaseLevelDialog extends DialogFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.CustomDialog);
    }

    /** The panels' padding, 16dp in pixels. */
    protected int padding() {
        return (int) (16 * getResources().getDisplayMetrics().density);
    }

    /** A new white vertical panel with the padding on all sides. */
    protected LinearLayout newPanel(Context context) {
        int padding = padding();
        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundResource(R.color.white_main);
        panel.setPadding(padding, padding, padding, padding);
        return panel;
    }
}
