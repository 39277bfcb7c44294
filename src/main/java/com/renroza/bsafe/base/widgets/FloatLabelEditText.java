/*
 * Builds a vertical pair of a small grey label and an edit field, both showing the hint. A text
 * watcher on the field shows the label while the field holds text and hides it when the field is
 * empty. INVISIBLE keeps the label's space, so the field does not shift as the label comes and
 * goes.
 */
package com.renroza.bsafe.base.widgets;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * EditText whose hint floats up as a label above it once the field holds text.
 */
public class FloatLabelEditText extends LinearLayout {

    private TextView mLabel;
    private EditText mEditText;

    public FloatLabelEditText(Context context, String hint, String text) {
        super(context);
        setOrientation(VERTICAL);
        mLabel = new TextView(context);
        mLabel.setText(hint);
        mLabel.setTextColor(Color.GRAY);
        // Size 12 is in scaled pixels, the default unit of TextView.
        mLabel.setTextSize(12);
        mEditText = new EditText(context);
        mEditText.setHint(hint);
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                mLabel.setVisibility(s.length() > 0 ? VISIBLE : INVISIBLE);
            }
        });
        // setText runs the watcher, so the label starts shown only for a non-empty text.
        mEditText.setText(text);
        // The label is added first so it sits above the field in the vertical layout.
        addView(mLabel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(mEditText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public EditText getEditText() {
        return mEditText;
    }
}
