/*
 * Shared no-op listener for native content ads: it has one INSTANCE, a private constructor, and
 * ignores every loaded ad.
 */
package kgs.com.promobannerlibrary;

import com.google.android.gms.ads.formats.NativeContentAd;

public final class EmptyContentAdListener implements NativeContentAd.OnContentAdLoadedListener {
    public static final EmptyContentAdListener INSTANCE = new EmptyContentAdListener();

    private EmptyContentAdListener() {
    }

    @Override
    public void onContentAdLoaded(NativeContentAd nativeContentAd) {
    }
}
