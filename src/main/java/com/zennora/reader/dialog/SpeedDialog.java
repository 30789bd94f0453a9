package com.zennora.reader.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.novel.reader.lian.R;
import com.zennora.reader.audioreader.model.SpeedOption;

import java.util.List;
import java.util.Locale;

/**
 * The playback speed choice of the audio player: one row per speed, the current one selected.
 * Choosing a row tells the listener and closes the dialog.
 */
public class SpeedDialog extends Dialog {
    private SpeedSelectListener listener;
    private SpeedOption current;
    private List<SpeedOption> options;
    private LinearLayout listView;

    public SpeedDialog(Context context) {
        super(context, R.style.IOSDialogStyle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_option_list);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
        }
        ((TextView) findViewById(R.id.option_list_title)).setText("语速设置");
        listView = findViewById(R.id.option_list);
        findViewById(R.id.option_list_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCloseClick();
                }
                dismiss();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        fillRows();
    }

    public void setListener(SpeedSelectListener listener) {
        this.listener = listener;
    }

    /** The speed in force and all speeds offered. */
    public void setData(SpeedOption current, List<SpeedOption> options) {
        this.current = current;
        this.options = options;
        if (listView != null) {
            fillRows();
        }
    }

    private void fillRows() {
        listView.removeAllViews();
        if (options == null) {
            return;
        }
        for (final SpeedOption option : options) {
            TextView row = (TextView) getLayoutInflater().inflate(R.layout.item_option_row, listView, false);
            row.setText(String.format(Locale.US, "%.2fx", option.getValue() * 0.25f));
            row.setSelected(current != null && current.getValue() == option.getValue());
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    current = option;
                    if (listener != null) {
                        listener.onSpeedSelected(option);
                    }
                    dismiss();
                }
            });
            listView.addView(row);
        }
    }

    public interface SpeedSelectListener {
        void onCloseClick();

        void onSpeedSelected(SpeedOption option);
    }
}
