package com.zennora.reader.glide;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Loads images from URLs into ImageViews with Glide, centre-cropped.
 */
public class GlideUtils {

    public static void loadImgFromUrl(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).centerCrop().into(imageView);
    }

    /** placeholder shows while the image loads and when it fails. */
    public static void loadImgFromUrl(Context context, String url, ImageView imageView, int placeholder) {
        Glide.with(context).load(url).centerCrop().placeholder(placeholder).error(placeholder).into(imageView);
    }

    /** Loads the image whole, without cropping it to the view. */
    public static void loadImgFromUrlNoCrop(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).into(imageView);
    }
}
