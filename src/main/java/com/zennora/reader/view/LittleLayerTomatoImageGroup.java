package com.zennora.reader.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The small cover group of a category card: a TomatoImageGroup whose cover is set by url.
 */
public class LittleLayerTomatoImageGroup extends TomatoImageGroup {
    public LittleLayerTomatoImageGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the cover at this url; mark as in setData (-1 or 0 for none). */
    public void setCover(String cover, int mark) {
        setData(cover, mark > 0 ? mark : 0);
    }
}
