package com.zennora.reader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import com.zennora.reader.database.model.ThemeClassifyResourceModel;

/** The reader's tip that leads to a payment; it holds no views of its own that take the reading theme. */
public class GuidePayTipLayout extends FrameLayout {

    public GuidePayTipLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Takes the reading theme; nothing of this layout is coloured by it. */
    public void applyTheme(ThemeClassifyResourceModel model) {
    }
}
