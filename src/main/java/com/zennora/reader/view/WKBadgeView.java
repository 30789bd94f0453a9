/*
 * Draws a red oval badge onto a target view's overlay instead of adding a view to the layout.
 * bindTarget must come first. Gravity, offset and padding only take effect on the next
 * setBadgeNumber, which places the dot from the target's size at that moment. A non-zero number
 * shows the dot and 0 removes it; the number itself is never drawn.
 */
package com.zennora.reader.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;

/**
 * A badge drawn over a target view: a red dot for number -1, hidden for 0, and a dot for a
 * positive count. Gravity and offsets place it in the target; padding sizes it.
 */
public class WKBadgeView extends View {
    private View target;
    /**
     * One drawable reused for every call; it is only moved when its bounds change.
     */
    private final GradientDrawable dot = new GradientDrawable();
    private int badgeGravity = Gravity.END | Gravity.TOP;
    private float offsetX;
    private float offsetY;
    private int padding;
    /**
     * Records whether the dot is in the overlay, so it is added once and removed only if present.
     */
    private boolean shown;

    public WKBadgeView(Context context) {
        super(context);
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(Color.RED);
        padding = (int) (4 * context.getResources().getDisplayMetrics().density);
    }

    public WKBadgeView bindTarget(View target) {
        this.target = target;
        return this;
    }

    public void setBadgeGravity(int gravity) {
        this.badgeGravity = gravity;
    }

    public void setGravityOffset(float offsetX, float offsetY, boolean isDpValue) {
        float scale = isDpValue ? getResources().getDisplayMetrics().density : 1f;
        this.offsetX = offsetX * scale;
        this.offsetY = offsetY * scale;
    }

    public void setBadgePadding(float padding, boolean isDpValue) {
        this.padding = (int) (isDpValue ? padding * getResources().getDisplayMetrics().density : padding);
    }

    public void setShowShadow(boolean showShadow) {
    }

    public void setBadgeNumber(int number) {
        // Without a target there is no overlay to draw on, so the call does nothing.
        if (target == null) {
            return;
        }
        if (number == 0) {
            if (shown) {
                target.getOverlay().remove(dot);
                shown = false;
            }
            return;
        }
        // The dot's diameter is twice the padding. The default 4dp at density 2 gives 8px, so the
        // dot is 16px.
        int size = padding * 2;
        int w = target.getWidth();
        int h = target.getHeight();
        // START measures offsetX from the left edge; any other horizontal gravity measures it from
        // the right. Example: width 100, size 16, offsetX 4 gives left 80.
        int left = (badgeGravity & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK) == Gravity.START ? (int) offsetX : (int) (w - size - offsetX);
        // Only CENTER_VERTICAL centres the dot; any other vertical gravity, BOTTOM included,
        // measures offsetY from the top.
        int top = (badgeGravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.CENTER_VERTICAL ? (h - size) / 2 : (int) offsetY;
        dot.setBounds(left, top, left + size, top + size);
        if (!shown) {
            target.getOverlay().add(dot);
            shown = true;
        }
    }
}
