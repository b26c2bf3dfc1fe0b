/*
 * Wraps loading and showing one Google Mobile Ads interstitial at a time and reports the outcome
 * through InterstitialListener. loadAd starts an asynchronous load, and on success the ad is
 * stored, which makes isLoaded return true and lets showAd display it. Dismissal calls onAdClosed,
 * while a load failure or a failure to show calls onAdFailed. Each of these three paths clears the
 * stored ad, so another loadAd is needed before the next show.
 */
package com.braderia.collagemaker.collage.ads;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class InterstitialAdLoader {
    Context context;

    public interface InterstitialListener {
        void onAdClosed();
        void onAdFailed();
    }

    private InterstitialAd interstitialAd;
    private String tag = "InterstitialCustomAd";
    private InterstitialListener listener;

    /**
     * Callbacks go to the adListener argument of this call; calling loadAd again before a load
     * finishes starts another load, and each successful load replaces the stored ad.
     */
    public void loadAd(Context ctx, String adUnitId, final InterstitialListener adListener) {
        context = ctx;
        listener = adListener;
        // An exception thrown while building or starting the request is only logged, and neither
        // listener method is called, so a caller waiting on a callback gets none.
        try {
            AdRequest adRequest = new AdRequest.Builder().build();

            InterstitialAd.load(context, adUnitId, adRequest, new InterstitialAdLoadCallback() {
                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    Log.i(tag, loadAdError.getMessage());
                    interstitialAd = null;
                    adListener.onAdFailed();
                }

                @Override
                public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                    InterstitialAdLoader.this.interstitialAd = interstitialAd;
                    Log.i(tag, "onAdLoaded");
                    // Attached as soon as the ad loads, so dismissal and a failure to show both
                    // reach the listener and clear the stored ad.
                    interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // Called when the ad is dismissed.
                            InterstitialAdLoader.this.interstitialAd = null;
                            adListener.onAdClosed();
                            Log.d("TAG", "The ad was dismissed.");
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            // Called when the ad failed to show.
                            Log.d("TAG", "The ad failed to show.");
                            InterstitialAdLoader.this.interstitialAd = null;
                            adListener.onAdFailed();
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            // Called when the ad is shown.
                            Log.d("TAG", "The ad was shown.");
                        }
                    });
                }
            });

        } catch (Exception e) {
            Log.e(tag, "ad: loading failed with exception");
        }
    }

    public boolean isLoaded() {
        return interstitialAd != null;
    }

    /**
     * Does nothing when no ad is loaded, and no listener callback follows in that case.
     */
    public void showAd(Activity activity) {

        if (interstitialAd != null) {
            interstitialAd.show(activity);
        }
    }
}
