/*
 * Puts the main button in first, then wraps each added button in a row placed before it. Tapping
 * the main button toggles between expand and collapse, which set the visibility of every child but
 * the last and tell the listener. addButton inserts before the last child, and removeAllButton and
 * showButtons skip it, so all three rely on the main button staying the last child.
 */
package com.renroza.bsafe.base.widgets.FloatingActionButton;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A main button that expands the added buttons (each with its title as a label) above it, and
 * collapses them again.
 */
public class FloatingActionsMenu extends LinearLayout {

    private FloatingActionButton mBaseButton;
    private boolean mExpanded = false;
    private OnFloatingActionsMenuUpdateListener mListener;

    public FloatingActionsMenu(Context context) {
        this(context, null);
    }

    public FloatingActionsMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.RIGHT | Gravity.BOTTOM);
        mBaseButton = new FloatingActionButton(context);
        mBaseButton.setIcon(android.R.drawable.ic_input_add);
        mBaseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mExpanded) collapse();
                else expand();
            }
        });
        addView(mBaseButton);
    }

    public void setOnFloatingActionsMenuUpdateListener(OnFloatingActionsMenuUpdateListener listener) {
        mListener = listener;
    }

    /**
     * Adds the button, with its title as a label to its left, just above the main button.
     */
    public void addButton(FloatingActionButton button) {
        LinearLayout row = new LinearLayout(getContext());
        row.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        // 8 dp in pixels, e.g. 16 px at density 2.0. The row gets that gap below it and the label
        // gets twice that gap on its right.
        int pad = Math.round(8 * getResources().getDisplayMetrics().density);
        row.setPadding(0, 0, 0, pad);
        if (button.getTitle() != null) {
            TextView label = new TextView(getContext());
            label.setText(button.getTitle());
            label.setTextColor(Color.DKGRAY);
            label.setBackgroundColor(Color.WHITE);
            label.setPadding(pad, pad / 2, pad, pad / 2);
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.rightMargin = pad * 2;
            row.addView(label, lp);
        }
        row.addView(button);
        // A button added while the menu is collapsed starts hidden, like the others.
        row.setVisibility(mExpanded ? VISIBLE : GONE);
        // Inserting at the last child's index places the row just above the main button: with rows
        // A then B added, the order is A, B, main.
        addView(row, getChildCount() - 1);
    }

    public void removeAllButton() {
        // Removes every child before the last, leaving only the main button.
        removeViews(0, getChildCount() - 1);
    }

    public void SetBaseButtonColor(int color) {
        mBaseButton.setColorNormal(color);
    }

    public void collapse() {
        // Collapsing a menu that is already collapsed does nothing and does not call the listener.
        if (!mExpanded) return;
        mExpanded = false;
        showButtons(GONE);
        if (mListener != null) mListener.onMenuCollapsed();
    }

    private void expand() {
        mExpanded = true;
        showButtons(VISIBLE);
        if (mListener != null) mListener.onMenuExpanded();
    }

    private void showButtons(int visibility) {
        for (int i = 0; i < getChildCount() - 1; i++) {
            getChildAt(i).setVisibility(visibility);
        }
    }

    public interface OnFloatingActionsMenuUpdateListener {
        void onMenuExpanded();

        void onMenuCollapsed();
    }
}
