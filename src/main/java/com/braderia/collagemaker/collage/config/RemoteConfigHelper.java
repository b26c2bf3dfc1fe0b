/*
 * Wraps one Firebase Remote Config instance that the static initializer sets up once, with default
 * settings and defaults loaded from an XML resource. fetchConfig asks for fresh values, activates
 * them on success and reports the outcome through the callback. Three boolean getters read feature
 * flags by key. The getters read whatever values the instance holds at that moment, so before any
 * fetch is activated they return the bundled defaults.
 */
package com.braderia.collagemaker.collage.config;

import android.util.Log;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.kitegames.collagemaker.R;

import timber.log.Timber;

public class RemoteConfigHelper {
    private static FirebaseRemoteConfig remoteConfig;

    private static final String TAG = "RemoteConfigHelper";


    public static void fetchConfig(final FetchCallback callback) {

        // A minimum fetch interval of 0 seconds asks the server on every call instead of reusing
        // cached values.
        remoteConfig.fetch(0L).addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                Timber.d("Remote config value fetching successful");
                remoteConfig.activate();
                // The callback runs before the flag reads below, on the thread the task listener
                // is delivered on.
                callback.onResult(true);


                boolean isCollage = isCollagePickerInterstitialEnabled();
                boolean isPromoBanner = isPromoBannerEnabled();
                boolean isInapp = isPurchaseInAppLaunchEnabled();
                Log.d(TAG, "alex---> collagepicker: " + isCollage + " promobanner: " + isPromoBanner + "  " + isInapp);


            } else {
                Timber.e("Remote config value fetching failed");
                // On failure the callback gets false, and the getters keep returning the last
                // activated values or the defaults.
                callback.onResult(false);
            }
        });
    }

    public static boolean isCollagePickerInterstitialEnabled() {
        return remoteConfig.getBoolean("android_collage_maker_interstitialad_after_collage_selection_show");
    }

    public static boolean isPromoBannerEnabled() {
        return remoteConfig.getBoolean("android_collage_nativead_promobanner_show");
    }

    public static boolean isPurchaseInAppLaunchEnabled() {
        return remoteConfig.getBoolean("android_collage_purchase_screen_show_inaplaunch");
    }

    static {
        // A builder with no options keeps the library's default fetch settings.
        FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();

        remoteConfig = FirebaseRemoteConfig.getInstance();
        remoteConfig.setConfigSettingsAsync(settings);


        // These defaults apply to any key that no activated fetch has supplied.
        remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
    }

    /**
     * Receives true only when the fetch task succeeded.
     */
    public interface FetchCallback {
        void onResult(boolean fetched);
    }
}
