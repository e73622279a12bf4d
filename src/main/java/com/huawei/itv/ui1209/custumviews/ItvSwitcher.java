/*
 * Lays the children out side by side, each as wide as the switcher, and pages between them by
 * scrolling its own content. onInterceptTouchEvent decides whether a move is a horizontal drag,
 * and from then on onTouchEvent scrolls with the finger. On release it picks a target screen from
 * velocity or position and starts the Scroller. computeScroll drives the animation each frame and,
 * once the Scroller finishes, commits nextScreen to currentScreen and tells the listener.
 */
package com.huawei.itv.ui1209.custumviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Horizontal pager. Every child is a full-size screen and screen i sits at i * width, so at rest
 * getScrollX() == currentScreen * width. A horizontal drag or fling moves one screen; taps and
 * vertical moves are left to the children.
 */
public class ItvSwitcher extends ViewGroup {

    /** Release speed (px/s) above which the screen turns whatever the distance dragged. */
    private static final int SNAP_VELOCITY = 600;

    private Scroller scroller;
    private VelocityTracker velocityTracker;
    private OnScreenSwitchListener listener;
    /**
     * Changes only when a snap settles in computeScroll or through setCurrentScreen, so during a
     * drag it still names the screen where the drag started, and fling targets count from it.
     */
    private int currentScreen = 0;
    /** Target of a running snap, -1 when none. */
    private int nextScreen = -1;
    private int touchSlop;
    /**
     * downX and downY hold the press point for the slop test; lastMotionX is the last x applied to
     * the scroll, so each move scrolls by the difference.
     */
    private float downX, downY, lastMotionX;
    /**
     * Set by startDragIfHorizontal and cleared by endDrag on down, up and cancel; while it is
     * true, onLayout leaves the scroll alone.
     */
    private boolean dragging = false;

    public interface OnScreenSwitchListener {
        /**
         * Called once per settled snap, also when from equals to, as after a cancelled drag
         * returns to its screen.
         */
        void onScreenSwitched(int from, int to);

        /** The user swiped on past the last screen. */
        void onSwitchEnd(int screen);
    }

    public ItvSwitcher(Context context) {
        this(context, null);
    }

    public ItvSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnScreenSwitchListener(OnScreenSwitchListener listener) {
        this.listener = listener;
    }

    public int getCurrentScreen() {
        return currentScreen;
    }

    /**
     * Jumps without animation and without notifying. Before the first layout the width is 0, and
     * onLayout applies the scroll.
     */
    public void setCurrentScreen(int screen) {
        scroller.forceFinished(true);
        nextScreen = -1;
        currentScreen = clamp(screen);
        scrollTo(currentScreen * getWidth(), 0);
    }

    /** Scrolls to the screen; onScreenSwitched(from, to) follows once it settles. */
    public void snapToScreen(int screen) {
        nextScreen = clamp(screen);
        // dx is measured from the current scroll, so a snap started mid-drag covers only the
        // remaining distance: with width 480, scrollX 600 and target 1, dx is -120.
        int dx = nextScreen * getWidth() - getScrollX();
        scroller.startScroll(getScrollX(), 0, dx, 0);
        // Invalidating makes the view redraw and call computeScroll, which keeps the animation
        // going.
        invalidate();
    }

    private int clamp(int screen) {
        // Keeps the index within 0 to childCount-1: with 3 children, 5 gives min(5,2)=2 and -1
        // gives max(0,-1)=0; with no children the result is 0.
        return Math.max(0, Math.min(screen, getChildCount() - 1));
    }

    @Override
    public void computeScroll() {
        // True while the animation runs; each frame scrolls and invalidates again to request the
        // next frame.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), 0);
            invalidate();
        } else if (nextScreen != -1) {
            int from = currentScreen;
            currentScreen = nextScreen;
            nextScreen = -1;
            if (listener != null) {
                listener.onScreenSwitched(from, currentScreen);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);
        // Every child gets exactly the switcher's size less padding, so each screen fills the
        // view; negative space is clamped to 0.
        int childWidth = MeasureSpec.makeMeasureSpec(
                Math.max(0, width - getPaddingLeft() - getPaddingRight()), MeasureSpec.EXACTLY);
        int childHeight = MeasureSpec.makeMeasureSpec(
                Math.max(0, height - getPaddingTop() - getPaddingBottom()), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(childWidth, childHeight);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            // Child i starts one full width further right, so with width 480 child 2 starts at 960
            // plus the left padding, the same step the snap math uses with getWidth.
            int left = i * width + getPaddingLeft();
            getChildAt(i).layout(left, getPaddingTop(), left + getChildAt(i).getMeasuredWidth(),
                    getPaddingTop() + getChildAt(i).getMeasuredHeight());
        }
        // Re-aligns to the current screen after a size change such as rotation, but not while a
        // snap or a drag owns the scroll position.
        if (scroller.isFinished() && !dragging) {
            scrollTo(currentScreen * width, 0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // A new gesture drops any velocity and drag state left from the previous one.
            endDrag();
            downX = lastMotionX = ev.getX();
            downY = ev.getY();
            break;
        case MotionEvent.ACTION_MOVE:
            startDragIfHorizontal(ev);
            break;
        }
        track(ev);
        // Returning true once dragging takes the rest of the gesture from the child, which then
        // receives a cancel.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // DOWN is left out here because onInterceptTouchEvent has normally tracked it already.
        if (ev.getAction() != MotionEvent.ACTION_DOWN) {
            track(ev);
        }
        switch (ev.getAction()) {
        case MotionEvent.ACTION_MOVE:
            // A drag can also start here, for touches that no child took and that came straight to
            // this view.
            if (dragging || startDragIfHorizontal(ev)) {
                // Scrolls opposite to the finger, with no limit at the edges: a finger moving 30
                // px left raises scrollX by 30 and shows more of the screen to the right.
                scrollBy((int) (lastMotionX - ev.getX()), 0);
                lastMotionX = ev.getX();
            }
            break;
        case MotionEvent.ACTION_UP:
            if (dragging) {
                // Velocity in pixels per second is positive when the finger moved right, which
                // leads to the previous screen.
                velocityTracker.computeCurrentVelocity(1000);
                float velocity = velocityTracker.getXVelocity();
                int target;
                if (velocity > SNAP_VELOCITY) {
                    target = currentScreen - 1;
                } else if (velocity < -SNAP_VELOCITY) {
                    target = currentScreen + 1;
                } else {
                    // A slow release snaps to the nearest screen by position: with width 480,
                    // scrollX 700 gives 1.46 and rounds to 1, and 730 rounds to 2.
                    target = Math.round((float) getScrollX() / getWidth());
                }
                // A target past the last screen, from a left fling on it or a drag beyond its
                // edge, is reported, and snapToScreen then clamps it back to the last screen.
                if (target > getChildCount() - 1 && listener != null) {
                    listener.onSwitchEnd(getChildCount() - 1);
                }
                snapToScreen(target);
            }
            endDrag();
            break;
        case MotionEvent.ACTION_CANCEL:
            if (dragging) {
                snapToScreen(currentScreen);
            }
            endDrag();
            break;
        }
        // Claims every event that reaches this view, so the following move and up events keep
        // arriving.
        return true;
    }

    /** A move counts as a drag once it is beyond the touch slop and more horizontal than vertical. */
    private boolean startDragIfHorizontal(MotionEvent ev) {
        float dx = Math.abs(ev.getX() - downX);
        if (dx > touchSlop && dx > Math.abs(ev.getY() - downY)) {
            dragging = true;
            lastMotionX = ev.getX();
            // Stopping a running snap lets the finger take over from the current position;
            // nextScreen is cleared so the stopped snap is never committed.
            scroller.forceFinished(true);
            nextScreen = -1;
            if (getParent() != null) {
                // Keeps an enclosing scrolling view from taking the gesture once the page drag has
                // begun.
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
        return dragging;
    }

    private void track(MotionEvent ev) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
    }

    private void endDrag() {
        dragging = false;
        if (velocityTracker != null) {
            velocityTracker.recycle();
            // A recycled tracker must not be used again, so the field is cleared and track obtains
            // a fresh one.
            velocityTracker = null;
        }
    }
}
