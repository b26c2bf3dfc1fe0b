/*
 * Converts dp to pixels using the system display density, and caches a filter bitmap, marking it
 * ready only when the save succeeds.
 */
package com.braderia.collagemaker.collage.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;

public class BitmapUtils {
    public static Boolean isEnabled = true;

    public static int dpToPx(float dp) {
        // A densityDpi of 480 gives a factor of 3, so 10 dp becomes 30 px.
        return  Math.round(dp * ((float) Resources.getSystem().getDisplayMetrics().densityDpi / 160.0f));
    }
    public static void cacheFilterBitmap(Context context, Bitmap bitmap) {
            if (BitmapCache.saveBitmap(context, bitmap, "BITMAP_FILTER_CATEGORY")) {
                FilterState.setFilterBitmapReady(true);
            }

    }
}
