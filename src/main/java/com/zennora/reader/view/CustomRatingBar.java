package com.zennora.reader.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Five stars filled to a score of 0 to 5 (halves show as half a star).
 */
public class CustomRatingBar extends View {
    private final Paint filledPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint emptyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float star;
    private android.graphics.drawable.Drawable emptyDrawable, fillDrawable, halfDrawable;

    public CustomRatingBar(Context context) {
        this(context, null);
    }

    public CustomRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        filledPaint.setColor(0xFFFFA800);
        emptyPaint.setColor(0xFFDDDDDD);
    }

    public void setStar(float star) {
        this.star = Math.max(0, Math.min(5, star));
        invalidate();
    }

    public void setStarEmptyDrawable(android.graphics.drawable.Drawable drawable) {
        emptyDrawable = drawable;
        invalidate();
    }

    public void setStarFillDrawable(android.graphics.drawable.Drawable drawable) {
        fillDrawable = drawable;
        invalidate();
    }

    public void setStarHalfDrawable(android.graphics.drawable.Drawable drawable) {
        halfDrawable = drawable;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getHeight(), getWidth() / 5f);
        if (emptyDrawable != null && fillDrawable != null && halfDrawable != null) {
            // with the star pictures given: each star full, half or empty, to the nearest half
            for (int i = 0; i < 5; i++) {
                float fill = star - i;
                android.graphics.drawable.Drawable d = fill >= 0.75f ? fillDrawable : fill >= 0.25f ? halfDrawable : emptyDrawable;
                d.setBounds((int) (size * i), 0, (int) (size * (i + 1)), (int) size);
                d.draw(canvas);
            }
            return;
        }
        float radius = size / 2 * 0.8f;
        for (int i = 0; i < 5; i++) {
            float cx = size * i + size / 2;
            float cy = getHeight() / 2f;
            canvas.drawCircle(cx, cy, radius, emptyPaint);
            float fill = Math.max(0, Math.min(1, star - i));
            if (fill > 0) {
                canvas.save();
                canvas.clipRect(cx - radius, cy - radius, cx - radius + 2 * radius * fill, cy + radius);
                canvas.drawCircle(cx, cy, radius, filledPaint);
                canvas.restore();
            }
        }
    }
}
