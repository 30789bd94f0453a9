package com.zennora.reader.dialog;

import android.content.Context;

import com.zennora.reader.audioreader.model.TimingOption;

import java.util.List;

/**
 * The sleep timer choice of the audio player: off, stop at the end of the chapter, or stop after
 * a time; the option in force is selected. Choosing a row tells the listener and closes the
 * dialog.
 */
public class TimingDialog extends OptionListDialog<TimingOption> {
    private TimingSelectListener listener;

    public TimingDialog(Context context) {
        super(context, "定时关闭");
    }

    public void setListener(TimingSelectListener listener) {
        this.listener = listener;
    }

    /** The option in force (null for none) and all options offered. */
    public void setData(TimingOption current, List<TimingOption> options) {
        setOptions(current, options);
    }

    @Override
    protected String labelOf(TimingOption option) {
        switch (option.getType()) {
            case 0:
                return "不开启";
            case 1:
                return "听完当前章";
            default:
                return option.getDuration() / 60000 + "分钟后";
        }
    }

    @Override
    protected boolean isCurrent(TimingOption current, TimingOption option) {
        return current == null ? option.getType() == 0 : current.getId() == option.getId();
    }

    @Override
    protected void onOptionSelected(TimingOption option) {
        if (listener != null) {
            listener.onTimingSelected(option);
        }
    }

    @Override
    protected void onCloseClick() {
        if (listener != null) {
            listener.onCloseClick();
        }
    }

    public interface TimingSelectListener {
        void onCloseClick();

        void onTimingSelected(TimingOption option);
    }
}
