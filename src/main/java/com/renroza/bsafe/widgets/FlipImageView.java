package com.renroza.bsafe.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * ImageView showing a front drawable or, when flipped, a back drawable. A click flips it and then
 * tells the listener; with animation on, a flip turns the view edge-on, swaps the image and turns
 * it back.
 */
public class FlipImageView extends ImageView {

    private static final int HALF_FLIP_MS = 150;
    private Drawable mDrawable;
    private Drawable mFlippedDrawable;
    private boolean mFlipped = false;
    private boolean mAnimated = false;
    private OnFlipListener mListener;

    public FlipImageView(Context context) {
        this(context, null);
    }

    public FlipImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setFlipped(!mFlipped);
                if (mListener != null) mListener.onClick(FlipImageView.this);
            }
        });
    }

    public void setDrawable(Drawable drawable) {
        mDrawable = drawable;
        if (!mFlipped) setImageDrawable(drawable);
    }

    public void setFlippedDrawable(Drawable drawable) {
        mFlippedDrawable = drawable;
        if (mFlipped) setImageDrawable(drawable);
    }

    public void setAnimated(boolean animated) {
        mAnimated = animated;
    }

    public void setOnFlipListener(OnFlipListener listener) {
        mListener = listener;
    }

    public void setFlipped(boolean flipped) {
        if (flipped == mFlipped) return;
        mFlipped = flipped;
        if (mListener != null) mListener.onFlipStart(this);
        if (!mAnimated) {
            showSide();
            mFlipEnd.run();
            return;
        }
        animate().cancel();
        animate().rotationY(90).setDuration(HALF_FLIP_MS).withEndAction(new Runnable() {
            @Override
            public void run() {
                // The side is chosen here, so a flip reversed mid-way still ends on the right one.
                showSide();
                setRotationY(-90);
                animate().rotationY(0).setDuration(HALF_FLIP_MS).withEndAction(mFlipEnd);
            }
        });
    }

    private Runnable mFlipEnd = new Runnable() {
        @Override
        public void run() {
            if (mListener != null) mListener.onFlipEnd(FlipImageView.this);
        }
    };

    private void showSide() {
        setImageDrawable(mFlipped ? mFlippedDrawable : mDrawable);
    }

    public interface OnFlipListener {
        void onClick(FlipImageView view);

        void onFlipStart(FlipImageView view);

        void onFlipEnd(FlipImageView view);
    }
}
