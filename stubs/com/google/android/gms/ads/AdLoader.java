// Stand-in for the Google Mobile Ads SDK (play-services-ads is not served here): no ad is ever served,
// so every load ends in onAdFailedToLoad.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;

public final class AdLoader {
    private final AdListener listener;

    private AdLoader(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        if (listener != null) {
            // Unlike the SDK, which requests an ad, every load here posts a no-fill failure to the
            // main thread, and the native-ad listeners given to the builder are never called.
            new Handler(Looper.getMainLooper()).post(() -> listener.onAdFailedToLoad(LoadAdError.noFill()));
        }
    }

    public static final class Builder {
        private AdListener listener;

        public Builder(Context context, String adUnitId) {
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener onLoaded) {
            return this;
        }

        public Builder forUnifiedNativeAd(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener onLoaded) {
            return this;
        }

        public Builder forAppInstallAd(NativeAppInstallAd.OnAppInstallAdLoadedListener onLoaded) {
            return this;
        }

        public Builder forContentAd(NativeContentAd.OnContentAdLoadedListener onLoaded) {
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }

        public Builder withNativeAdOptions(com.google.android.gms.ads.formats.NativeAdOptions options) {
            return this;
        }

        public AdLoader build() {
            return new AdLoader(listener);
        }
    }
}
