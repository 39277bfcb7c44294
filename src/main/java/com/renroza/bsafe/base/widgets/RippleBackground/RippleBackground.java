/*
 * Runs a repeating three-second linear animation from 0 to 1, stores its value in mProgress and
 * redraws the layout on each frame. onDraw paints three rings centred in the view, only while the
 * animator is started; it runs before the children are drawn, so the rings sit under them.
 * stopRippleAnimation cancels the animator and redraws once so the rings disappear.
 */
package com.renroza.bsafe.base.widgets.RippleBackground;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;

/**
 * Layout that draws rings spreading out from its centre, behind its children, while the ripple
 * animation runs.
 */
public class RippleBackground extends RelativeLayout {

    private static final int RIPPLES = 3;
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator mAnimator;
    private float mProgress;

    public RippleBackground(Context context) {
        this(context, null);
    }

    public RippleBackground(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Layouts skip onDraw by default; without this call no rings would be drawn.
        setWillNotDraw(false);
        mPaint.setColor(0xFF0099CC);
        mAnimator = ValueAnimator.ofFloat(0f, 1f);
        mAnimator.setDuration(3000);
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mProgress = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
    }

    public void startRippleAnimation() {
        if (!mAnimator.isStarted()) mAnimator.start();
    }

    public void stopRippleAnimation() {
        mAnimator.cancel();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!mAnimator.isStarted()) return;
        float maxRadius = Math.min(getWidth(), getHeight()) / 2f;
        for (int i = 0; i < RIPPLES; i++) {
            // Each ring is a third of a cycle behind the previous one and fades as it grows.
            float phase = (mProgress + (float) i / RIPPLES) % 1f;
            // At progress 0.5 the phases are 0.5, 0.83 and 0.17. Each ring's radius is that share
            // of half the smaller side, and its alpha is 255 times the rest, so phase 0.5 gives
            // alpha 127.
            mPaint.setAlpha((int) (255 * (1f - phase)));
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, maxRadius * phase, mPaint);
        }
    }
}
