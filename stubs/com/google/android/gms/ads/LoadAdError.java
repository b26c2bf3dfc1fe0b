// Stand-in for the Google Mobile Ads SDK (play-services-ads is not served here): no ad is ever served,
// so every load ends in onAdFailedToLoad.
package com.google.android.gms.ads;

public final class LoadAdError extends AdError {
    public LoadAdError(int code, String message) {
        super(code, message);
    }

    static LoadAdError noFill() {
        return new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No ad to show.");
    }
}
