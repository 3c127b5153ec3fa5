/*
 * Scrolls a single child that may be larger than the view, in both axes. onInterceptTouchEvent
 * takes a gesture from the child only after it moves past the touch slop, so taps still reach the
 * child. onTouchEvent then scrolls by each move's distance, kept inside the child's bounds, and on
 * release may start an OverScroller fling that computeScroll plays frame by frame. The two
 * handlers share mLastX and mLastY as the last pointer position. Fling frames call scrollTo
 * directly, so the listener gets a single onFling call with the velocities and no onScrollChanged
 * calls for those frames.
 */
package eu.syrario.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.OverScroller;

/**
 * Holds one child larger than itself and scrolls it both ways under a drag. The listener hears the
 * distance of every scroll step, and of a fling while fling is enabled.
 */
public class TwoDScrollView extends FrameLayout {

    public interface OnScrollChangeListener {
        /** The distance just scrolled, in pixels. */
        void onScrollChanged(int x, int y);

        void onFling(int velocityX, int velocityY);
    }

    private OnScrollChangeListener mListener;
    private boolean mFlingEnable = true;
    private final OverScroller mScroller;
    private final int mTouchSlop;
    private VelocityTracker mVelocityTracker;
    private float mLastX, mLastY;
    private boolean mDragging;

    public TwoDScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new OverScroller(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setFlingEnable(boolean enable) {
        mFlingEnable = enable;
    }

    public void setOnScrollChangeListener(OnScrollChangeListener listener) {
        mListener = listener;
    }

    /** The child takes the size it asks for, unbounded by this view. */
    @Override
    protected void measureChildWithMargins(View child, int widthSpec, int widthUsed, int heightSpec, int heightUsed) {
        LayoutParams lp = (LayoutParams) child.getLayoutParams();
        // A fixed width or height is measured EXACTLY. MATCH_PARENT and WRAP_CONTENT are negative
        // constants, so they become UNSPECIFIED with size 0, and the child can grow past this view
        // in that axis.
        child.measure(childSpec(lp.width), childSpec(lp.height));
    }

    private static int childSpec(int size) {
        return size >= 0 ? MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mLastX = ev.getX();
            mLastY = ev.getY();
            mDragging = false;
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            // This is measured from the DOWN point on every move. With a slop of 8, a move of 5 px
            // right and 9 px down is intercepted, because the vertical distance alone passes the
            // slop.
            mDragging = Math.abs(ev.getX() - mLastX) > mTouchSlop || Math.abs(ev.getY() - mLastY) > mTouchSlop;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (getChildCount() == 0) {
            return false;
        }
        // The tracker is obtained lazily here and is recycled and cleared on UP or CANCEL, so each
        // gesture starts with a fresh one.
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Stops any running fling, so a new touch holds the content where it is.
                mScroller.forceFinished(true);
                mLastX = ev.getX();
                mLastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // The distance is the last position minus the current one. A finger dragged from x
                // 200 to x 170 scrolls 30 px to the right. The int cast drops fractional pixels at
                // each step.
                scrollStep((int) (mLastX - ev.getX()), (int) (mLastY - ev.getY()));
                mLastX = ev.getX();
                mLastY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mVelocityTracker.computeCurrentVelocity(1000);
                // The velocities are negated for the same reason the move distances are reversed:
                // the content scrolls opposite to the finger.
                int vx = -(int) mVelocityTracker.getXVelocity();
                int vy = -(int) mVelocityTracker.getYVelocity();
                // A CANCEL never flings. Its velocity is computed but only used on UP.
                if (mFlingEnable && ev.getAction() == MotionEvent.ACTION_UP) {
                    // The fling is bounded to 0..maxX and 0..maxY, so it cannot carry the content
                    // past the child's edges.
                    mScroller.fling(getScrollX(), getScrollY(), vx, vy, 0, maxX(), 0, maxY());
                    postInvalidateOnAnimation();
                    if (mListener != null) {
                        mListener.onFling(vx, vy);
                    }
                }
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                break;
        }
        // Returning true keeps the rest of the gesture coming to this view, even when a move
        // scrolls nothing.
        return true;
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidateOnAnimation();
        }
    }

    /** Scrolls by the distance, kept within the child, and reports what was scrolled. */
    private void scrollStep(int dx, int dy) {
        // Clamping example: with maxX 300, scrollX 280 and dx 50, x becomes 300, and the reported
        // dx is recomputed as 20.
        int x = Math.max(0, Math.min(maxX(), getScrollX() + dx));
        int y = Math.max(0, Math.min(maxY(), getScrollY() + dy));
        dx = x - getScrollX();
        dy = y - getScrollY();
        // At an edge the clamped distance is 0 in both axes, so neither scrollTo nor the listener
        // is called.
        if (dx != 0 || dy != 0) {
            scrollTo(x, y);
            if (mListener != null) {
                mListener.onScrollChanged(dx, dy);
            }
        }
    }

    private int maxX() {
        // The result is 0 when the child is no wider than the view, which turns off horizontal
        // scrolling. It reads child 0, which onTouchEvent checks exists before any of its paths
        // get here.
        return Math.max(0, getChildAt(0).getWidth() - getWidth());
    }

    private int maxY() {
        return Math.max(0, getChildAt(0).getHeight() - getHeight());
    }
}
