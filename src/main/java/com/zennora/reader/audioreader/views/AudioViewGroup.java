package com.zennora.reader.audioreader.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** The reader's floating audio-book control: holds the audio views its layout gives it; it can be set not to move. */
public class AudioViewGroup extends FrameLayout {

    public AudioViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private boolean moveAble = true;

    /** Whether the user may drag the control about. */
    public void setMoveAble(boolean moveAble) {
        this.moveAble = moveAble;
    }
}
