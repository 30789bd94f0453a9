package com.zennora.reader.dialog;

import android.content.Context;

import com.zennora.reader.audioreader.model.SpeedOption;

import java.util.List;
import java.util.Locale;

/**
 * The playback speed choice of the audio player: one row per speed, the current one selected.
 * Choosing a row tells the listener and closes the dialog.
 */
public class SpeedDialog extends OptionListDialog<SpeedOption> {
    private SpeedSelectListener listener;

    public SpeedDialog(Context context) {
        super(context, "语速设置");
    }

    public void setListener(SpeedSelectListener listener) {
        this.listener = listener;
    }

    /** The speed in force and all speeds offered. */
    public void setData(SpeedOption current, List<SpeedOption> options) {
        setOptions(current, options);
    }

    @Override
    protected String labelOf(SpeedOption option) {
        return String.format(Locale.US, "%.2fx", option.getValue() * 0.25f);
    }

    @Override
    protected boolean isCurrent(SpeedOption current, SpeedOption option) {
        return current != null && current.getValue() == option.getValue();
    }

    @Override
    protected void onOptionSelected(SpeedOption option) {
        if (listener != null) {
            listener.onSpeedSelected(option);
        }
    }

    @Override
    protected void onCloseClick() {
        if (listener != null) {
            listener.onCloseClick();
        }
    }

    public interface SpeedSelectListener {
        void onCloseClick();

        void onSpeedSelected(SpeedOption option);
    }
}
