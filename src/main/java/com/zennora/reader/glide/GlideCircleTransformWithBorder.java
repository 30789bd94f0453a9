/*
 * Glide transformation that lets GlideCircleTransform crop the image to a circle and then, when
 * the ring width is above zero, strokes a ring of the chosen colour onto that result.
 */
package com.zennora.reader.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.zennora.reader.util.GlideCircleTransform;

/**
 * Glide transformation that crops an image (an avatar) to a circle, centred, and strokes a ring
 * of the given width (px) and colour around it.
 */
public class GlideCircleTransformWithBorder extends GlideCircleTransform {
    private final float borderWidth;
    private final int borderColor;

    public GlideCircleTransformWithBorder(Context context, float borderWidth, int borderColor) {
        super(context);
        this.borderWidth = borderWidth;
        this.borderColor = borderColor;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap source, int outWidth, int outHeight) {
        // A null source is passed back as null without calling the parent.
        if (source == null) {
            return null;
        }
        Bitmap result = super.transform(pool, source, outWidth, outHeight);
        // A width of zero or less leaves the plain circle.
        if (borderWidth > 0) {
            Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
            ring.setStyle(Paint.Style.STROKE);
            ring.setColor(borderColor);
            ring.setStrokeWidth(borderWidth);
            // The ring's centre is (w/2, w/2), which is the crop's centre only when the parent's
            // result is square.
            float radius = result.getWidth() / 2f;
            // A stroke straddles its path, so the radius is cut by half the width to keep the ring
            // inside: on a 100 px bitmap with width 4 the path radius is 48, and the ring covers
            // 46 to 50.
            new Canvas(result).drawCircle(radius, radius, radius - borderWidth / 2f, ring);
        }
        return result;
    }

    @Override
    public String getId() {
        // Width and colour are part of the cache key, so rings that differ are cached apart; width
        // 2.0 and colour -1 give the class name followed by "2.0--1".
        return getClass().getName() + borderWidth + "-" + borderColor;
    }
}
