package com.zennora.reader.view.roundimageview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** An image view for covers; shows its image as a plain image view does. */
public class RoundedImageView extends ImageView {

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
