/*
 * Static helpers used by the drawer screens. They compose a feedback email with an optional
 * attachment, read the display size, build a progress dialog, join lines, open policy pages in an
 * in-app activity, and launch or locate other apps. Each helper works on the context passed in,
 * and none keeps state between calls.
 */
package com.braderia.collagemaker.collage.drawer;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import com.braderia.collagemaker.collage.TermsAndServicesActivity;
import com.kitegames.collagemaker.R;

import java.io.File;
import java.util.List;

import kgs.com.promobannerlibrary.Utils;

public class AppActions {
    /**
     * fileNameToSend is read only when isPostBitmap is true. It must be a path the FileProvider
     * with this authority can serve, or getUriForFile throws IllegalArgumentException. When
     * isPostBitmap is false, the body instead says permission was denied.
     */
    public static void sendFeedbackEmail(FragmentActivity context, String fileNameToSend, boolean isPostBitmap) {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setData(Uri.parse("mailto:"));
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@feedback-desk.example"});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Feedback for Photo Collage");
        // The message/rfc822 type limits resolution to activities that handle email messages.
        emailIntent.setType("message/rfc822");

        if (isPostBitmap) {
            Uri emailUri = FileProvider.getUriForFile(context.getApplicationContext(), "com.kitegames.collagemaker", new File(fileNameToSend));
            emailIntent.putExtra(Intent.EXTRA_STREAM, emailUri);
        } else {
            emailIntent.putExtra(Intent.EXTRA_TEXT, "Permission Denied");
        }

        // Prefer sending directly through Gmail when it can handle the intent
        PackageManager pm = context.getPackageManager();
        // Lists every activity able to handle the intent; the list is empty when none can.
        List<ResolveInfo> packagesList = pm.queryIntentActivities(emailIntent, 0);
        String gmailActivityName = null;
        // Stops at the first match with a non-empty activity name. A match whose name is empty is
        // kept, but the loop continues, so a later match can replace it.
        for (final ResolveInfo info : packagesList) {
            if (!info.activityInfo.packageName.equals("com.google.android.gm")) {
                continue;
            }
            gmailActivityName = info.activityInfo.name;
            if (gmailActivityName != null && !gmailActivityName.isEmpty()) {
                break;
            }
        }
        // If no activity from that package matched, the user picks a handler from a chooser.
        if (gmailActivityName != null) {
            emailIntent.setClassName("com.google.android.gm", gmailActivityName);
            context.startActivity(emailIntent);
        } else {
            context.startActivity(Intent.createChooser(emailIntent, "Send email..."));
        }
    }

    /**
     * Fills a fresh DisplayMetrics on each call from the default display, so the value follows the
     * current rotation. getScreenWidth works the same way.
     */
    public static int getScreenHeight(FragmentActivity context) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.heightPixels;
    }

    public static int getScreenWidth(FragmentActivity context) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.widthPixels;
    }

    /**
     * Returns a dialog with no title that the user cannot cancel; the caller shows and dismisses
     * it.
     */
    public static ProgressDialog createProgressDialog(Context context) {
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setTitle(null);
        progressDialog.setCancelable(false);
        return progressDialog;
    }

    /**
     * Every line, including the last, is followed by a newline. For example, ["a","b"] gives
     * "a\nb\n", and an empty list gives "". The result is also logged.
     */
    public static String joinLines(List<String> lines) {
        String out = "";
        for (String line : lines) {
            out += line;
            out += "\n";
        }
        Log.d("DevTag", out);
        return out;
    }

    /**
     * Without a network connection, a long toast is shown and nothing opens. Otherwise
     * TermsAndServicesActivity receives the page address and title as the extras url and title.
     */
    public static void openPrivacyPolicy(FragmentActivity context) {
        if (!Utils.haveNetworkConnection(context)) {
            Toast.makeText(
                    context,
                    context.getResources().getString(R.string.no_internet_message),
                    Toast.LENGTH_LONG
            ).show();
            return;
        }
        Intent privacyIntent = new Intent(context, TermsAndServicesActivity.class);
        privacyIntent.putExtra("url", "https://policies.example/privacy-policy");
        privacyIntent.putExtra("title", "Privacy Policy");
        context.startActivity(privacyIntent);
    }

    /**
     * Same flow as openPrivacyPolicy, but with the terms page and its title.
     */
    public static void openTermsAndConditions(FragmentActivity context) {
        if (!Utils.haveNetworkConnection(context)) {
            Toast.makeText(
                    context,
                    context.getResources().getString(R.string.no_internet_message),
                    Toast.LENGTH_LONG
            ).show();
            return;
        }
        Intent termsAndConditionsIntent = new Intent(context, TermsAndServicesActivity.class);
        termsAndConditionsIntent.putExtra("url", "https://policies.example/terms-conditions");
        termsAndConditionsIntent.putExtra("title", "Terms and Conditions");
        context.startActivity(termsAndConditionsIntent);
    }

    /**
     * Does nothing when the package is not installed or has no launch intent.
     */
    public static void openInstalledApp(Context context, String packageName) {
        if (!Utils.isAppInstalled(context, packageName)) {
            return;
        }

        Intent launchIntent = context.getPackageManager()
                .getLaunchIntentForPackage(packageName);
        if (launchIntent != null) {
            context.startActivity(launchIntent);
        }
    }

    /**
     * Tries the store app's market URI first. If no activity handles it, falls back to the web
     * listing, with FLAG_ACTIVITY_NEW_TASK added.
     */
    public static void openPlayStoreListing(Context context, String packageName) {
        try {
            context.startActivity(
                    new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            Intent webIntent = new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id="
                            + packageName));
            webIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(webIntent);
        }
    }
}
