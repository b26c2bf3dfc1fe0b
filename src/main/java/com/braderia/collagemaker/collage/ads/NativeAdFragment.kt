/*
 * Loads one native ad when the fragment's view is created, fills a NativeAdView with it, and lets
 * a host reveal it. onCreateView inflates the layout, keeps the ad view and starts the load.
 * onNativeAdLoaded binds the headline, body, call-to-action and icon, sets adLoaded and calls the
 * listener's onReady. The host then calls showAdIfReady, which shows the view, optionally after a
 * delayed slide-in, and does nothing before a load completes. The loaded ad is kept so that
 * onDestroyView can destroy it.
 */
package com.braderia.collagemaker.collage.ads

import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.VideoOptions
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions
import com.google.android.gms.ads.nativead.NativeAdView
import com.kitegames.collagemaker.R

class NativeAdFragment : Fragment() {

    /**
     * Assigned in onCreateView, so any use before that throws because the property is lateinit.
     */
    lateinit var adView: NativeAdView

    private var animationEnabled: Boolean = true
    /**
     * Set only once an ad has been received and bound, and it can be read from outside but written
     * only here.
     */
    var adLoaded = false
        private set
    private var shouldAnimate = false

    /**
     * Set in onCreateView before loadNativeAd, which requires it to be non-null.
     */
    private var adUnitId: String? = null
    /**
     * Video ads start muted, and these options reach the loader through nativeAdOptions.
     */
    private var videoOptions: VideoOptions = VideoOptions.Builder()
        .setStartMuted(true)
        .build()

    private var nativeAdOptions: NativeAdOptions =
        NativeAdOptions.Builder().setVideoOptions(videoOptions)
            .build()
    lateinit var adLoader: AdLoader

    /**
     * The host callback fires after an ad has been bound into adView, so a following showAdIfReady
     * call will show it.
     */
    interface NativeAdListener {
        fun onReady()
    }

    /**
     * If this is null when an ad loads, nobody is notified, but adLoaded still records the load.
     */
    private var nativeAdListener: NativeAdListener? = null
    private var nativeAd: NativeAd? = null

    fun setListener(listener: NativeAdListener) {
        nativeAdListener = listener
    }

    fun showAdIfReady() {
        // If no ad has loaded yet, nothing happens, and calling again after onReady shows it.
        if (adLoaded) {
            if (shouldAnimate) {
                // If entry animation is required, do the animation
                Handler().postDelayed({
                    // Runs 500 ms after showAdIfReady, on the looper of the thread that called it.
                    revealAdView()
                }, 500)
            } else {
                // If no entry animation is required, just show the ad view
                adView.visibility = View.VISIBLE
            }
        }
    }

    private fun revealAdView(){
        adView.visibility = View.VISIBLE
        adView.startAnimation(createSlideInAnimation())
    }

    /**
     * Moves the view from one parent width to the right back to its laid-out spot, so X goes from
     * 1.0 to 0.0 of the parent and Y stays at 0. For a 1080 px wide parent it starts 1080 px to
     * the right, and the slide lasts 1000 ms while speeding up.
     */
    private fun createSlideInAnimation(): Animation {
        val slideInAnimation = TranslateAnimation(Animation.RELATIVE_TO_PARENT,
            1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
            Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
            0.0f)
        slideInAnimation.duration = 1000
        slideInAnimation.interpolator = AccelerateInterpolator()
        return slideInAnimation
    }

    private fun loadNativeAd(){
        // Loaded ads go to onNativeAdLoaded, and nativeAdOptions asks for muted video.
        adLoader = AdLoader.Builder(requireContext(), adUnitId!!)
            .forNativeAd(::onNativeAdLoaded)
            .withAdListener(AdLoadListener())
            .withNativeAdOptions(nativeAdOptions)
            .build()
        // The load runs asynchronously, and onNativeAdLoaded runs later if an ad arrives.
        adLoader.loadAd(AdRequest.Builder().build())

    }

    private fun onNativeAdLoaded(nativeAd: NativeAd){
        Log.d("MiloNativeAd", "native ad load success in ad fragment")
        this.nativeAd = nativeAd
        // adView is already set here, because loading starts only after onCreateView assigns it.
        populateAdView(nativeAd, adView)
        // adLoaded is set only after binding, so showAdIfReady never reveals an unfilled view.
        adLoaded = true
        nativeAdListener?.onReady()
    }

    private fun populateAdView(nativeAd: NativeAd, adView: NativeAdView){
        // Registers the layout's child views with the NativeAdView, so the SDK knows which view
        // shows which asset.
        adView.mediaView = adView.findViewById<MediaView>(R.id.media_shop_ad)
        adView.headlineView = adView.findViewById(R.id.txt_title_ad)
        adView.bodyView = adView.findViewById(R.id.txt_sub_title_ad)
        adView.callToActionView = adView.findViewById(R.id.txt_buy_ad)
        adView.iconView = adView.findViewById(R.id.icon)
        // The headline is always shown; the other assets are optional.
        (adView.headlineView as TextView).text = nativeAd.headline

        if (nativeAd.body == null) {
            // INVISIBLE keeps the body's space in the layout, while the missing icon below uses
            // GONE and frees its space.
            adView.bodyView?.visibility = View.INVISIBLE
        } else {
            adView.bodyView?.visibility = View.VISIBLE
            (adView.bodyView as TextView).text = nativeAd.body
        }

        if (nativeAd.callToAction == null) {
            adView.callToActionView?.visibility = View.INVISIBLE
        } else {
            adView.callToActionView?.visibility = View.VISIBLE
            (adView.callToActionView as Button).text = nativeAd.callToAction
        }

        if (nativeAd.icon == null) {
            adView.iconView?.visibility = View.GONE
        } else {
            (adView.iconView as ImageView).setImageDrawable(
                nativeAd.icon!!.drawable
            )
            adView.iconView?.visibility = View.VISIBLE
        }

        // Attaches the ad after every asset view has been registered and filled.
        adView.setNativeAd(nativeAd)
    }

    /**
     * It has no overrides, so the default AdListener callbacks apply and a failed load leaves
     * adLoaded false.
     */
    class AdLoadListener : AdListener()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        /**
         * Inflated with attachToRoot false, because the fragment manager attaches the view that is
         * returned.
         */
        val adFragmentView = this.layoutInflater.inflate(R.layout.ad_fragment, container, false)
        adView = adFragmentView.findViewById(R.id.nativeAdView)
        adUnitId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"
        /**
         * A load starts each time the view is created, so a recreated view requests a new ad.
         */
        loadNativeAd()
        return adFragmentView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the loaded ad along with the view, and does nothing if no ad has loaded.
        nativeAd?.destroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

    }
}
