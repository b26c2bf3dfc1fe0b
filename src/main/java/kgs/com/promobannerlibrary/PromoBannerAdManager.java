/*
 * Keeps, as an eagerly created singleton, the native ad used in the promo banner, and loads new
 * ones with the Google Mobile Ads AdLoader. fetchNativeAd stores each loaded unified ad in
 * nativeAd and nativeAdList, then posts an AdLoadedMessageEvent on the default EventBus;
 * BannerFragment.onAdreceived handles that event by reading getNativeAd(). The ad unit comes from
 * the static NATIVE_AD_ID, so setAdId must be called before fetchNativeAd for another id to take
 * effect.
 */
package kgs.com.promobannerlibrary;

import android.content.Context;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Random;

import com.braderia.collagemaker.collage.config.DebugLog;

public class PromoBannerAdManager {

    private static PromoBannerAdManager instance = new PromoBannerAdManager();

    private PromoBannerAdManager() {

    }

    Random rand = new Random();

    public static String NATIVE_AD_ID = "ca-app-pub-0000000000000000/0000000000";


    private MutableLiveData<UnifiedNativeAd> unifiedNativeAd = new MutableLiveData<>();


    public static final String TAG = PromoBannerAdManager.class.getCanonicalName();

    /**
     * nativeAd holds only the most recent ad. nativeAdList keeps every loaded ad and grows with
     * each successful fetch.
     */
    public UnifiedNativeAd nativeAd;
    public ArrayList<UnifiedNativeAd> nativeAdList = new ArrayList<>();


    public UnifiedNativeAd getNativeAd() {
        return nativeAd;
    }

    public MutableLiveData<UnifiedNativeAd> getUnifiedNativeAd() {
        return unifiedNativeAd;
    }

    public static PromoBannerAdManager getInstance() {
        return instance;
    }

    private void onUnifiedAdLoaded(UnifiedNativeAd nativeAd) {
        Log.d(TAG, "onUnifiedNativeAdLoaded: " + nativeAd.getHeadline());
        unifiedNativeAd.setValue(nativeAd);
    }


    public static void setAdId(String id) {
        NATIVE_AD_ID = id;
    }

    /**
     * Event posted after a unified ad loads; fetchNativeAd fills adEvent with NATIVE_AD_LOADED and
     * nativeAd with the loaded ad.
     */
    public static class AdLoadedMessageEvent {
        public static final int NATIVE_AD_LOADED = 500;
        public int adEvent;
        public UnifiedNativeAd nativeAd;

        public AdLoadedMessageEvent() {

        }

        public AdLoadedMessageEvent(int adEvent) {
            this.adEvent = adEvent;
        }

        public AdLoadedMessageEvent(int adEvent, UnifiedNativeAd nativeAd) {
            this.adEvent = adEvent;
            this.nativeAd = nativeAd;
        }
    }

    public void fetchNativeAd(final Context context) {
        Log.d("nilo_debug", "fetchNativeAd: " + NATIVE_AD_ID);

        // Returns before any load when ConstantVariables.shouldShowNativeAdRemoteConfig is false,
        // a value BannerFragment.onCreate copies from its arguments.
        if (!ConstantVariables.shouldShowNativeAdRemoteConfig) return;

        if (context == null) {
            DebugLog.log("context:null");
        } else {
            DebugLog.log("context:noprob");
        }
        Log.d(TAG, "mira-->  fetchNativeAd");

        VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();

        NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();

        // App install and content ad formats are accepted, but their ads are dropped; only the
        // unified format is stored and announced.
        new AdLoader.Builder(context, NATIVE_AD_ID)
                .forAppInstallAd(appInstallAd -> {
                })
                .forContentAd(contentAd -> {
                })
                .forUnifiedNativeAd(nativeAd -> {
                    this.nativeAd = nativeAd;
                    nativeAdList.add(nativeAd);
                    Log.d(TAG, "mira-->  nativeAd in" + this.nativeAd);
                    EventBus.getDefault().post(new AdLoadedMessageEvent(AdLoadedMessageEvent.NATIVE_AD_LOADED, this.nativeAd));
                })
                .withAdListener(new AdListener() {
                    // A failed load is only logged: nativeAd keeps any earlier ad and no event is
                    // posted, so the fragment is not notified.
                    public void onAdFailedToLoad(int errorCode) {
                        Log.d(TAG, "mira--> onAdFailedToLoad: " + errorCode);
                    }
                }).withNativeAdOptions(adOptions).build().loadAd(new AdRequest.Builder().build());
    }


}
