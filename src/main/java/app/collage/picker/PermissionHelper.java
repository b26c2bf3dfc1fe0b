/*
 * Two static helpers for permission screens. One shows a dialog whose positive button opens this
 * app's system details settings page. The other reads the app's display label through the
 * application context held by CollageApplication.
 */
package app.collage.picker;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.braderia.collagemaker.collage.CollageApplication;

public final class PermissionHelper {
    private PermissionHelper() {
    }

    /** Explains a denied permission and offers the app's settings screen. */
    public static void showPermissionDeniedDialog(FragmentActivity activity, String message) {
        // With no activity there is no window to attach the dialog to, so nothing is shown.
        if (activity == null) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton("Open Settings", (dialog, which) -> activity.startActivity(
                        new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.getPackageName(), null))))
                .setNegativeButton("Cancel", null)
                .show();
    }

    public static CharSequence getAppName() {
        // getAppContext reads a lateinit instance, so calling this before the application's
        // onCreate throws.
        Context context = CollageApplication.Companion.getAppContext();
        return context.getPackageManager().getApplicationLabel(context.getApplicationInfo());
    }
}
