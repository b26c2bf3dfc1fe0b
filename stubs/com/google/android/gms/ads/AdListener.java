// Stand-in for the Google Mobile Ads SDK (play-services-ads is not served here): no ad is ever served,
// so every load ends in onAdFailedToLoad.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdFailedToLoad(LoadAdError error) {
    }
}
