/*
 * Glide bitmap transformation that copies the loaded cover and strokes a grey rectangle, half a dp
 * wide, along its edges.
 */
package com.zennora.reader.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.zennora.reader.util.DensityUtil;

/** A book cover with a thin grey border, as the book store's rows draw it. */
public class GlideBorderTransform extends BitmapTransformation {
    /**
     * One paint, set up in the constructor and reused for every bitmap.
     */
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public GlideBorderTransform(Context context) {
        super(context);
        strokePaint.setColor(Color.parseColor("#c8c8c8"));
        strokePaint.setStyle(Paint.Style.STROKE);
        // The half-dp width is turned into pixels by DensityUtil.
        strokePaint.setStrokeWidth(DensityUtil.dp2px(0.5F));
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // Drawing happens on a mutable ARGB_8888 copy of the source, since the bitmap Glide passes
        // in may not be mutable.
        Bitmap result = toTransform.copy(Bitmap.Config.ARGB_8888, true);
        // The stroke is centred on the bitmap's edges, so its outer half falls outside and is
        // clipped.
        new Canvas(result).drawRect(0, 0, result.getWidth(), result.getHeight(), strokePaint);
        return result;
    }

    @Override
    public String getId() {
        // Glide's cache key; it is fixed because every instance draws the same border.
        return GlideBorderTransform.class.getName();
    }
}
