/*
 * Reports whether a Wi-Fi or mobile network is connected by checking every network entry that
 * ConnectivityManager returns.
 */
package com.braderia.collagemaker.collage.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

    public static boolean isNetworkAvailable(Context context) {
        boolean isConnected = false;
        boolean isWifiConnected = false;
        boolean isMobileConnected = false;

        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Network types other than WIFI and MOBILE are never checked, so a device connected only
        // through another type reports false.
        NetworkInfo[] info = cm.getAllNetworkInfo();

        for (NetworkInfo netInfo : info) {
            // Type names are compared case-insensitively.
            if (netInfo.getTypeName().equalsIgnoreCase("WIFI"))
                if (netInfo.isConnected())
                    isWifiConnected = true;
            if (netInfo.getTypeName().equalsIgnoreCase("MOBILE"))
                if (netInfo.isConnected())
                    isMobileConnected = true;
        }

        if (isWifiConnected || isMobileConnected) {
            isConnected = true;
        }

        return isConnected;
    }
}
