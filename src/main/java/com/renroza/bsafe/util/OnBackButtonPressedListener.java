/*
 * Declares a single back-press callback that returns a boolean result.
 */
package com.renroza.bsafe.util;

public interface OnBackButtonPressedListener {
    public boolean onBackPressed();
}
