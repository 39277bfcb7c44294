/*
 * Progress dialog with no fixed end, showing the given message; cancelable decides whether the
 * back key dismisses it.
 */
package com.renroza.bsafe.base.support;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Indeterminate progress dialog showing a message.
 */
public class OEDialog extends ProgressDialog {

    public OEDialog(Context context, boolean cancelable, String message) {
        super(context);
        setIndeterminate(true);
        setCancelable(cancelable);
        setMessage(message);
    }
}
