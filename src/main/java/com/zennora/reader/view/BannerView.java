package com.zennora.reader.view;

import android.content.Context;
import android.widget.FrameLayout;

/** The video banner the book store's video rows report clicks from (BookStoreAdapter.VideoBannerListener). */
public class BannerView extends FrameLayout {
    public BannerView(Context context) {
        super(context);
    }
}
