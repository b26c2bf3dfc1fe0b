/*
 * Shared no-op listener for native app-install ads: it has one INSTANCE, a private constructor,
 * and ignores every loaded ad.
 */
package kgs.com.promobannerlibrary;

import com.google.android.gms.ads.formats.NativeAppInstallAd;

public final class EmptyAppInstallAdListener implements NativeAppInstallAd.OnAppInstallAdLoadedListener {
    public static final EmptyAppInstallAdListener INSTANCE = new EmptyAppInstallAdListener();

    private EmptyAppInstallAdListener() {
    }

    @Override
    public void onAppInstallAdLoaded(NativeAppInstallAd nativeAppInstallAd) {
    }
}
