package com.braderia.collagemaker.collage.appinfo;

import android.content.Context;
import android.content.pm.PackageManager;

import com.braderia.collagemaker.collage.CollageApplication;

/** The app's name and version, read once at start. */
public class AppInfo {
    private static String info = "";

    public static void initialize() {
        Context context = CollageApplication.Companion.getAppContext();
        try {
            info = context.getPackageManager().getApplicationLabel(context.getApplicationInfo()) + " "
                    + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            info = context.getPackageName();
        }
    }

    /** Nothing is loaded ahead: initialize reads all there is. */
    public static void preload() {
    }

    public static String getInfo() {
        return info;
    }
}
