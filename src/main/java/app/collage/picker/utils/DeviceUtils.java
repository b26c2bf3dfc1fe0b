/*
 * Holds a mutable global selection cap, and asks the app's settings helper whether the device is a
 * tablet, using the application context.
 */
package app.collage.picker.utils;

import com.braderia.collagemaker.collage.CollageApplication;
import com.braderia.collagemaker.collage.utils.PermissionSettings;

public final class DeviceUtils {
    /** The most photos the picker ever holds. */
    public static int maxSelection = 9;

    private DeviceUtils() {
    }

    public static boolean isTablet() {
        return PermissionSettings.isTablet(CollageApplication.Companion.getAppContext());
    }
}
