package com.zennora.reader.engine.ad;

/**
 * Where a clicked ad view sat (its left, top, right and bottom) and where the finger went down
 * and up, which the ad's click trackers report.
 */
public class AdInfoBean {
    private final int left;
    private final int top;
    private final int right;
    private final int bottom;
    private int clickX;
    private int clickY;
    private int clickUpX;
    private int clickUpY;

    public AdInfoBean(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    /** Where the finger went down, x. */
    public void setClickX(int clickX) {
        this.clickX = clickX;
    }

    /** Where the finger went down, y. */
    public void setClickY(int clickY) {
        this.clickY = clickY;
    }

    public void setClickUpX(int clickUpX) {
        this.clickUpX = clickUpX;
    }

    public void setClickUpY(int clickUpY) {
        this.clickUpY = clickUpY;
    }
}
