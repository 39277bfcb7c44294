/*
 * Converts a length in density-independent pixels into whole device pixels using the screen's
 * display metrics.
 */
package com.renroza.bsafe.base.widgets.MaterialFloatLabel;

import android.content.Context;
import android.util.TypedValue;

/**Convert from dp tp px **/
class Density {
    public static int dp2px(Context ctx, float dpvalue) {
        float pxvalue = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dpvalue, ctx.getResources().getDisplayMetrics());
        // Rounds to the nearest pixel, so 1.5 px becomes 2.
        return Math.round(pxvalue);
    }
}
