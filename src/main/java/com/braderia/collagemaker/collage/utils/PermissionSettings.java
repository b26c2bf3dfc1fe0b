/*
 * Static helpers for an Activity: open the app's system details screen, show a short toast, test
 * for a large screen, and send a JPEG file to other apps. Every share builds one ACTION_SEND
 * intent whose stream is a FileProvider content URI with read access granted. The per-app variants
 * pin that intent to one package, while shareImage lets the user pick from a chooser.
 */
package com.braderia.collagemaker.collage.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.provider.Settings;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;

/** The app's settings screen, and sharing a saved collage with other apps. */
public class PermissionSettings {
    /**
     * FileProvider.getUriForFile throws IllegalArgumentException unless a provider declared under
     * this authority covers the file's folder.
     */
    private static final String AUTHORITY = "com.kitegames.collagemaker";

    public static void openSettings(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static boolean isTablet(Context context) {
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        // The size constants rise from SMALL through NORMAL and LARGE to XLARGE, so both LARGE and
        // XLARGE screens count; an undefined size (0) does not.
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    private static Intent shareIntent(Activity activity, String path) {
        Uri uri = FileProvider.getUriForFile(activity, AUTHORITY, new File(path));
        // The read grant lets the receiving app open the content URI without needing storage
        // permission of its own.
        return new Intent(Intent.ACTION_SEND)
                .setType("image/jpeg")
                .putExtra(Intent.EXTRA_STREAM, uri)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }

    private static void shareWith(Activity activity, String path, String packageName) {
        // With the package pinned, startActivity throws ActivityNotFoundException when that app is
        // not installed.
        activity.startActivity(shareIntent(activity, path).setPackage(packageName));
    }

    public static void shareImageToFacebook(Activity activity, String path) {
        shareWith(activity, path, "com.facebook.katana");
    }

    /**
     * Unlike its siblings, this one takes the path first and the Activity second.
     */
    public static void shareImageToInstagram(String path, Activity activity) {
        shareWith(activity, path, "com.instagram.android");
    }

    public static void shareImageToMessenger(Activity activity, String path) {
        shareWith(activity, path, "com.facebook.orca");
    }

    public static void shareImageToTwitter(Activity activity, String path) {
        shareWith(activity, path, "com.twitter.android");
    }

    public static void shareImage(Activity activity, String path) {
        activity.startActivity(Intent.createChooser(shareIntent(activity, path), "Share image"));
    }
}
