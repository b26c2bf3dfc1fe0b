/*
 * Two device checks: network availability, which is handed to NetworkUtils, and whether a package
 * is installed.
 */
package kgs.com.promobannerlibrary;

import android.content.Context;
import android.content.pm.PackageManager;

import com.braderia.collagemaker.collage.utils.NetworkUtils;

public class Utils {

    /** True when Wi-Fi or mobile data is connected. */
    public static boolean haveNetworkConnection(Context context) {
        return NetworkUtils.isNetworkAvailable(context);
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        // getPackageInfo throws NameNotFoundException for an unknown package, and that becomes
        // false; a normal return counts as installed.
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
