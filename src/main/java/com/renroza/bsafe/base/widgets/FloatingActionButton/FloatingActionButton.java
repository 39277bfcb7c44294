/*
 * Image button drawn on an oval shape, at least 56 dp square, with its icon centred and not
 * scaled. setColorNormal recolours the shape's paint and redraws. setTitle keeps the title for a
 * menu label and also uses it as the accessibility description.
 */
package com.renroza.bsafe.base.widgets.FloatingActionButton;

import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * Round coloured button showing an icon; its title is the label a FloatingActionsMenu shows
 * beside it.
 */
public class FloatingActionButton extends ImageButton {

    private ShapeDrawable mCircle = new ShapeDrawable(new OvalShape());
    private String mTitle;

    public FloatingActionButton(Context context) {
        this(context, null);
    }

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        int size = Math.round(56 * getResources().getDisplayMetrics().density);
        setMinimumWidth(size);
        setMinimumHeight(size);
        setScaleType(ScaleType.CENTER);
        // setBackground needs API level 16 or later.
        setBackground(mCircle);
        // Starts with a fixed opaque default colour until setColorNormal replaces it.
        setColorNormal(0xFFE91E63);
    }

    public void setIcon(int drawableRes) {
        setImageResource(drawableRes);
    }

    public void setTitle(String title) {
        mTitle = title;
        setContentDescription(title);
    }

    public String getTitle() {
        return mTitle;
    }

    public void setColorNormal(int color) {
        mCircle.getPaint().setColor(color);
        invalidate();
    }
}
