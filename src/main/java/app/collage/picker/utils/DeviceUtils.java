package app.collage.picker.utils;

import android.content.res.Configuration;

import com.braderia.collagemaker.collage.CollageApplication;

public final class DeviceUtils {
    /** The most photos the picker ever holds. */
    public static int maxSelection = 9;

    private DeviceUtils() {
    }

    public static boolean isTablet() {
        int size = CollageApplication.Companion.getAppContext().getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
