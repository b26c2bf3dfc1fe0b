/*
 * Builds a shared list of drawable resource ids for the swatches color01 through color40, once per
 * process. The ids are stored as decimal strings and the list is reversed, so color40 comes first.
 * getColorPixel turns a list position back into an id, decodes a small bitmap of that drawable and
 * samples one pixel as the swatch colour.
 */
package com.braderia.collagemaker.collage.model;

import android.content.Context;
import android.graphics.Bitmap;

import com.braderia.collagemaker.collage.utils.ImageUtils;
import com.braderia.collagemaker.collage.utils.StorageUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class ColorPalette {
    static List<String> colors = new ArrayList<>();
    private static int firstIndex = 1;
    private static int lastIndex = 40;

    /**
     * pos indexes the list that getColors fills, so getColors must run first or colors.get throws;
     * after the reversal, position 0 is color40.
     */
    public static int getColorPixel(Context context, int pos) {
        String path = colors.get(pos);
        int resourceId = Integer.parseInt(path);
        Bitmap bm = ImageUtils.decodeSampledBitmap(context.getResources(), resourceId, 10, 10);

        return bm.getPixel(2, 2);
    }

    public static List<String> getColors(Context context) {
        // A list that is already filled is returned as it is, so the loop runs only once; callers
        // get the shared list itself.
        if (colors.size() > 0) return colors;
        for (int i = firstIndex; i <= lastIndex; i++) {
            // %02d pads single digits; for example, i = 7 gives "color07".
            String colorName = "color" + String.format(Locale.ENGLISH, "%02d", i);
            String colorPath = StorageUtils.getDrawableId(colorName, context) + "";
            colors.add(colorPath);
        }
        Collections.reverse(colors);
        return colors;
    }
}
