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
import com.zennora.reader.audioreader.model.TimingOption;

import java.util.List;

/**
 * The sleep timer choice of the audio player: off, stop at the end of the chapter, or stop after
 * a time; the option in force is selected. Choosing a row tells the listener and closes the
 * dialog.
 */
public class TimingDialog extends Dialog {
    private TimingSelectListener listener;
    private TimingOption current;
    private List<TimingOption> options;
    private LinearLayout listView;

    public TimingDialog(Context context) {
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
        ((TextView) findViewById(R.id.option_list_title)).setText("定时关闭");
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

    public void setListener(TimingSelectListener listener) {
        this.listener = listener;
    }

    /** The option in force (null for none) and all options offered. */
    public void setData(TimingOption current, List<TimingOption> options) {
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
        for (final TimingOption option : options) {
            TextView row = (TextView) getLayoutInflater().inflate(R.layout.item_option_row, listView, false);
            row.setText(labelOf(option));
            boolean selected = current == null ? option.getType() == 0 : current.getId() == option.getId();
            row.setSelected(selected);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    current = option;
                    if (listener != null) {
                        listener.onTimingSelected(option);
                    }
                    dismiss();
                }
            });
            listView.addView(row);
        }
    }

    private static String labelOf(TimingOption option) {
        switch (option.getType()) {
            case 0:
                return "不开启";
            case 1:
                return "听完当前章";
            default:
                return option.getDuration() / 60000 + "分钟后";
        }
    }

    public interface TimingSelectListener {
        void onCloseClick();

        void onTimingSelected(TimingOption option);
    }
}
