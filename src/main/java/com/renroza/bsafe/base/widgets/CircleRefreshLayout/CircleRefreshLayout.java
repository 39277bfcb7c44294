/*
 * onInterceptTouchEvent uses the down position and the touch slop to decide when to take a gesture
 * from the child. onTouchEvent then moves the child and, on release, either starts refreshing or
 * springs back. While mRefreshing is set, both handlers ignore touches, which leaves them to the
 * child, until finishRefreshing clears the flag.
 */
package com.renroza.bsafe.base.widgets.CircleRefreshLayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Pull-to-refresh container around one scrolling child. Pulling down while the child is at its
 * top moves it down by half the finger's travel; releasing once it has moved the trigger
 * distance (64 dp) starts the refresh, with a spinning circle above the child, until
 * finishRefreshing.
 */
public class CircleRefreshLayout extends FrameLayout {

    private static final float DRAG_RATE = 0.5f;
    private View mTarget;
    private ProgressBar mCircle;
    private OnCircleRefreshListener mListener;
    private int mTouchSlop;
    private int mTrigger;
    private float mDownY;
    private boolean mDragging = false;
    private boolean mRefreshing = false;

    public CircleRefreshLayout(Context context) {
        this(context, null);
    }

    public CircleRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // 64 dp in pixels: at density 2.0 this is 128 px, so the circle is 96 px square and the
        // child can be pulled at most 256 px.
        mTrigger = Math.round(64 * getResources().getDisplayMetrics().density);
        mCircle = new ProgressBar(context);
        mCircle.setIndeterminate(true);
        mCircle.setVisibility(GONE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The first inflated child is the one that gets pulled. The layout needs one, since every
        // touch path and finishRefreshing use mTarget.
        mTarget = getChildAt(0);
        // Added last so it is drawn over the space the pulled child leaves.
        addView(mCircle, new LayoutParams(mTrigger * 3 / 4, mTrigger * 3 / 4,
                Gravity.TOP | Gravity.CENTER_HORIZONTAL));
    }

    public void setOnRefreshListener(OnCircleRefreshListener listener) {
        mListener = listener;
    }

    /**
     * Ends the refresh: hides the circle, moves the child back and calls completeRefresh.
     */
    public void finishRefreshing() {
        mRefreshing = false;
        mCircle.setVisibility(GONE);
        mTarget.animate().translationY(0);
        if (mListener != null) mListener.completeRefresh();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mRefreshing) return false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // The layout takes over only on a downward move of more than the slop while the
                // child is already at its top, that is, when canScrollVertically(-1) is false.
                // Once mDragging is true, the rest of the gesture comes to onTouchEvent.
                if (ev.getY() - mDownY > mTouchSlop && !mTarget.canScrollVertically(-1))
                    mDragging = true;
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mRefreshing) return false;
        // The offset is half the downward travel from mDownY and never negative: a finger 200 px
        // below the down point gives 100 px. On a move the translation is capped at twice the
        // trigger distance.
        float offset = Math.max(0, (ev.getY() - mDownY) * DRAG_RATE);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                mTarget.setTranslationY(Math.min(offset, mTrigger * 2));
                mCircle.setVisibility(offset > 0 ? VISIBLE : GONE);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                // Only a lift, not a cancel, with the offset at the trigger distance starts a
                // refresh. With a 128 px trigger, a 256 px pull gives an offset of 128 and starts
                // it; a 250 px pull gives 125 and springs back.
                if (ev.getActionMasked() == MotionEvent.ACTION_UP && offset >= mTrigger) {
                    mRefreshing = true;
                    // During the refresh the child stays moved down by exactly the trigger
                    // distance, which leaves room for the circle.
                    mTarget.animate().translationY(mTrigger);
                    if (mListener != null) mListener.refreshing();
                } else {
                    mCircle.setVisibility(GONE);
                    mTarget.animate().translationY(0);
                }
                break;
        }
        return true;
    }

    public interface OnCircleRefreshListener {
        void completeRefresh();

        void refreshing();
    }
}
