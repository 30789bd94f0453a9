package com.zennora.reader.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.zennora.reader.view.animation.AnimationProvider;

/**
 * The reading page view. It keeps two page bitmaps: the shown one and the one the next or previous
 * page is drawn into while turning. Taps on the left and right thirds turn back and forward (with
 * single-hand mode both turn forward), a tap in the middle goes to the helper as a centre click,
 * and a horizontal swipe turns the way it goes. With page mode 0 (none) a turn is immediate;
 * other modes slide the new page in. What to draw, whether there is a page to turn to and what a
 * tap means are asked of the {@link ReadHelper}.
 */
public class ReadView extends View {
    private static final long TURN_DURATION = 300;

    private ReadHelper helper;
    private Bitmap shownBitmap;
    private Bitmap animationBitmap;
    private Canvas shownCanvas;
    private Canvas animationCanvas;
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final GestureDetector gestureDetector;

    private int pageMode;
    private boolean singleHandMode;
    private boolean topAnimationDoing;
    private int cornerFillColor = Color.WHITE;

    private ValueAnimator turnAnimator;
    private AnimationProvider.Direction turnDirection = AnimationProvider.Direction.NONE;
    /** 0 to 1: how far the new page has slid in. */
    private float turnFraction;
    private boolean touchHandled;
    private boolean touchIgnored;

    public ReadView(Context context) {
        this(context, null);
    }

    public ReadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureListener());
    }

    public void setHelper(ReadHelper helper) {
        this.helper = helper;
    }

    /** Page mode as ReaderSettings keeps it; 0 turns without animation. */
    public void setPageMode(int pageMode) {
        this.pageMode = pageMode;
    }

    /** With single-hand mode a tap on either side turns forward. */
    public void setSingleHandMode(boolean singleHandMode) {
        this.singleHandMode = singleHandMode;
    }

    /** Set while the top bar animates in or out; touches wait until it is done. */
    public void setTopAnimationDoing(boolean doing) {
        topAnimationDoing = doing;
    }

    /** Colour shown where no page covers the view during a turn. */
    public void setCornerFillColor(int color) {
        cornerFillColor = color;
    }

    /** The canvas of the page being shown. */
    public Canvas getShownCanvas() {
        return shownCanvas;
    }

    /** The canvas the page turned to is drawn into. */
    public Canvas getAnimationCanvas() {
        return animationCanvas;
    }

    public boolean isAnimationRunning() {
        return turnAnimator != null && turnAnimator.isRunning();
    }

    /** Whether the reader may be closed by pulling the menu up now: not while a page turns. */
    public boolean canPullUpMenu() {
        return !isAnimationRunning();
    }

    /** Ends a turn: the page turned to becomes the shown page. */
    public void finishPageTurn() {
        if (turnDirection == AnimationProvider.Direction.NONE) {
            return;
        }
        Bitmap bitmap = shownBitmap;
        shownBitmap = animationBitmap;
        animationBitmap = bitmap;
        Canvas canvas = shownCanvas;
        shownCanvas = animationCanvas;
        animationCanvas = canvas;
        turnDirection = AnimationProvider.Direction.NONE;
        turnFraction = 0;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w <= 0 || h <= 0) {
            return;
        }
        shownBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
        animationBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
        shownCanvas = new Canvas(shownBitmap);
        animationCanvas = new Canvas(animationBitmap);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (shownBitmap == null) {
            return;
        }
        if (turnDirection == AnimationProvider.Direction.NONE) {
            canvas.drawBitmap(shownBitmap, 0, 0, bitmapPaint);
            return;
        }
        canvas.drawColor(cornerFillColor);
        int width = getWidth();
        if (turnDirection == AnimationProvider.Direction.NEXT) {
            canvas.drawBitmap(shownBitmap, -width * turnFraction, 0, bitmapPaint);
            canvas.drawBitmap(animationBitmap, width * (1 - turnFraction), 0, bitmapPaint);
        } else {
            canvas.drawBitmap(shownBitmap, width * turnFraction, 0, bitmapPaint);
            canvas.drawBitmap(animationBitmap, -width * (1 - turnFraction), 0, bitmapPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (helper == null || topAnimationDoing || isAnimationRunning() || shownCanvas == null) {
            return true;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            touchHandled = false;
            touchIgnored = helper.isInterceptTouch();
            if (touchIgnored) {
                return true;
            }
            helper.onTouchDown(event);
            helper.onTouchDownDraw(shownCanvas, animationCanvas, false);
        }
        if (touchIgnored) {
            return true;
        }
        gestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            helper.onTouchUp(event, touchHandled);
        }
        return true;
    }

    /** Turns one page; does nothing when there is no page that way or turning is off. */
    private void turn(AnimationProvider.Direction direction) {
        if (!helper.isPageTurnEnabled() || helper.isInterceptPage() && direction == AnimationProvider.Direction.NEXT) {
            return;
        }
        if (direction == AnimationProvider.Direction.NEXT) {
            if (!helper.hasNext() || helper.interceptNextDraw(shownCanvas, animationCanvas)) {
                return;
            }
            helper.onPageTurnStart(direction, false);
            helper.onDrawNextPage(shownCanvas, animationCanvas, 0);
        } else {
            if (!helper.hasPrevious() || helper.interceptPreviousDraw(shownCanvas, animationCanvas)) {
                return;
            }
            helper.onPageTurnStart(direction, false);
            helper.onDrawPreviousPage(shownCanvas, animationCanvas, 0);
        }
        touchHandled = true;
        turnDirection = direction;
        final AnimationProvider.Direction turned = direction;
        if (pageMode == 0) {
            helper.onPageTurnFinished(true, turned);
            return;
        }
        turnAnimator = ValueAnimator.ofFloat(0f, 1f);
        turnAnimator.setDuration(TURN_DURATION);
        turnAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                turnFraction = (float) animation.getAnimatedValue();
                invalidate();
                if (animation.getAnimatedFraction() >= 1f) {
                    animation.removeAllUpdateListeners();
                    post(new Runnable() {
                        @Override
                        public void run() {
                            helper.onPageTurnFinished(true, turned);
                        }
                    });
                }
            }
        });
        turnAnimator.start();
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            float x = e.getX();
            float y = e.getY();
            if (helper.onPageClick(x, y)) {
                touchHandled = true;
                return true;
            }
            int width = getWidth();
            if (x > width / 3f && x < width * 2 / 3f) {
                touchHandled = true;
                helper.onCenterClick(x, y);
            } else if (x >= width * 2 / 3f || singleHandMode) {
                turn(AnimationProvider.Direction.NEXT);
            } else {
                turn(AnimationProvider.Direction.PREVIOUS);
            }
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            if (helper.onLongPress(e.getX(), e.getY())) {
                touchHandled = true;
            }
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (e1 == null || helper.onScroll(e1, e2, distanceX, distanceY)
                    || helper.interceptScroll(e2.getX(), e2.getY())) {
                touchHandled = true;
                return true;
            }
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (e1 == null || touchHandled) {
                return false;
            }
            float dx = e2.getX() - e1.getX();
            if (Math.abs(dx) > Math.abs(e2.getY() - e1.getY())) {
                turn(dx < 0 ? AnimationProvider.Direction.NEXT : AnimationProvider.Direction.PREVIOUS);
                helper.onScrollEnd(e2.getX(), e2.getY());
                return true;
            }
            return false;
        }
    }

    /**
     * The reading page's side of the view: what a touch means, whether a page can be turned to and
     * drawing it, and being told about turns.
     */
    public interface ReadHelper {
        boolean isPageTurnEnabled();

        /** A tap at x, y; true when the page handled it. */
        boolean onPageClick(float x, float y);

        void onPageTurnStart(AnimationProvider.Direction direction, boolean async);

        void onScrollEnd(float x, float y);

        void onCenterClick(float x, float y);

        /** True keeps a scroll from turning the page. */
        boolean interceptScroll(float x, float y);

        void onPageTurnFinished(boolean turned, AnimationProvider.Direction direction);

        /** A touch started on the page; the canvases may be prepared for a turn. */
        void onTouchDownDraw(Canvas startCanvas, Canvas currentCanvas, boolean touchDownOutOfView);

        /** Draws the previous page into currentCanvas. */
        void onDrawPreviousPage(Canvas startCanvas, Canvas currentCanvas, int offset);

        /** Draws the next page into currentCanvas. */
        void onDrawNextPage(Canvas startCanvas, Canvas currentCanvas, int offset);

        boolean interceptNextDraw(Canvas startCanvas, Canvas currentCanvas);

        boolean interceptPreviousDraw(Canvas startCanvas, Canvas currentCanvas);

        /** True when the shown page may not be turned forward. */
        boolean isInterceptPage();

        void onTouchDown(MotionEvent e);

        boolean onLongPress(float x, float y);

        /** True makes the view ignore the touch that starts. */
        boolean isInterceptTouch();

        boolean hasNext();

        boolean hasPrevious();

        /** The finger left the page; handled tells whether the view acted on the touch. */
        boolean onTouchUp(MotionEvent event, boolean handled);

        /** A scroll on the page; true when the page took it. */
        boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY);
    }
}
