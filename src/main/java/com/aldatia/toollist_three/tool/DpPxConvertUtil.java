/*
 * A single static helper that turns dp values into pixels.
 */
package com.aldatia.toollist_three.tool;

import android.content.Context;
import android.util.DisplayMetrics;

public class DpPxConvertUtil {
    /**
     * dp to pixels at the screen's density.
     */
    public static float convertDpToPixel(float dp, Context context) {
        // DENSITY_DEFAULT is 160, so 10 dp on a 480 dpi screen gives 10 * 3 = 30 px.
        return dp * ((float) context.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }
}
