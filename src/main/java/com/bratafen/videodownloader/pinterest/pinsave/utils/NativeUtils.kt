/*
 * Loads one native ad from the Google Mobile Ads SDK and inflates a caller-supplied layout into a
 * NativeAdView. It fills that view with the ad's assets and places it as the only child of a
 * FrameLayout. The current ad is kept in mNativeAd, so a later refreshAd destroys the previous ad
 * when it replaces it, and destroy releases the ad when the caller is done. The layout must
 * contain views with the ad_* ids used in populateNativeAdView, of the types cast there. Load
 * failures are only logged, and the frame is left as it was.
 */
package com.bratafen.videodownloader.pinterest.pinsave.utils

import android.app.Activity
import android.os.Build
import android.util.Log
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.VideoController
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import com.bratafen.videodownloader.pinterest.pinsave.R

class NativeUtils {
    /**
     * The ad currently displayed. This instance owns it and destroys it when it is replaced or
     * when destroy is called.
     */
    private var mNativeAd: NativeAd? = null

    /**
     * resource is a layout whose root is a NativeAdView. admob_nativeId must be non-null,
     * otherwise the call throws before any load starts.
     */
    fun refreshAd(
        activity: Activity,
        resource: Int,
        frameLayout: FrameLayout,
        admob_nativeId: String?
    ) {
        val builder = AdLoader.Builder(activity, admob_nativeId!!)
        builder.forNativeAd { unifiedNativeAd ->
            Log.d("nonAdFailedToLoad", "onAdFailedToLoad:nativeAdnativeAd        ")
            // Drop the ad if the activity is no longer usable
            val isDestroyed =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) activity.isDestroyed else false
            // An ad that arrives after the activity has gone, or during a configuration change, is
            // destroyed instead of shown, and the earlier ad stays in place. Below API 17,
            // isDestroyed cannot be queried and is treated as false.
            if (isDestroyed || activity.isFinishing || activity.isChangingConfigurations) {
                unifiedNativeAd.destroy()
                return@forNativeAd
            }

            // The old ad is released before the new one is taken, so only one ad is held at a
            // time.
            this.mNativeAd?.destroy()
            this.mNativeAd = unifiedNativeAd
            // Inflated without a parent; it is attached to frameLayout below.
            val adView = activity.layoutInflater
                .inflate(resource, null) as NativeAdView

            populateNativeAdView(this.mNativeAd, adView)
            // Removes any earlier ad view so the frame holds only this one.
            frameLayout.removeAllViews()
            frameLayout.addView(adView)
        }

        val adLoader = builder.withAdListener(object : AdListener() {
            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                Log.d("nonAdFailedToLoad", "onAdFailedToLoad:        " + loadAdError)
            }
        })
            .build()

        val adRequest = AdRequest.Builder().build()

        adLoader.loadAd(adRequest)
    }


    /**
     * First registers each asset view with the NativeAdView, then fills the views. The headline
     * and media content are taken as present. Optional assets are written only when the ad
     * provides them; otherwise the layout's default content is left in place.
     */
    private fun populateNativeAdView(nativeAd: NativeAd?, adView: NativeAdView) {

        // Set the media view.
        adView.mediaView = adView.findViewById<MediaView>(R.id.ad_media)

        // Set other ad assets.
        adView.headlineView = adView.findViewById(R.id.ad_headline)
        adView.bodyView = adView.findViewById(R.id.ad_body)
        adView.callToActionView = adView.findViewById(R.id.ad_call_to_action)
        adView.iconView = adView.findViewById(R.id.ad_app_icon)
        adView.priceView = adView.findViewById(R.id.ad_price)
        adView.starRatingView = adView.findViewById(R.id.ad_stars)
        adView.storeView = adView.findViewById(R.id.ad_store)
        adView.advertiserView = adView.findViewById(R.id.ad_advertiser)

        (adView.headlineView as TextView).text = nativeAd!!.headline


        adView.mediaView?.apply {
            // A null mediaContent throws here.
            mediaContent = nativeAd.mediaContent!!
        }
        Log.d("getMediaView", "populateNativeAdView:        " + nativeAd.headline)

        // These assets aren't guaranteed to be in every native ad, so it's important to
        // check before trying to display them.
        if (nativeAd.body != null) {
            (adView.bodyView as TextView).text = nativeAd.body
        }

        if (nativeAd.callToAction != null) {
            (adView.callToActionView as Button).text = nativeAd.callToAction
        }

        if (nativeAd.icon != null) {
            (adView.iconView as ImageView).setImageDrawable(nativeAd.icon?.drawable)
        }

        if (nativeAd.price != null) {
            (adView.priceView as TextView).text = nativeAd.price
        }

        if (nativeAd.store != null) {
            (adView.storeView as TextView).text = nativeAd.store
        }

        if (nativeAd.starRating != null) {
            (adView.starRatingView as RatingBar).rating = nativeAd.starRating!!.toFloat()
        }

        if (nativeAd.advertiser != null) {
            (adView.advertiserView as TextView).text = nativeAd.advertiser
        }

        // This method tells the Google Mobile Ads SDK that you have finished populating your
        // native ad view with this native ad.
        adView.setNativeAd(nativeAd)

        val mediaContent = nativeAd.mediaContent
        if (mediaContent?.videoController?.hasVideoContent()!!) {
            // The callback only forwards onVideoEnd to the base implementation.
            mediaContent.videoController?.videoLifecycleCallbacks =
                object : VideoController.VideoLifecycleCallbacks() {
                    override fun onVideoEnd() {
                        super.onVideoEnd()
                    }
                }
        }
    }

    /**
     * Releases the held ad but keeps the reference, so a later refreshAd calls destroy on it again
     * when it replaces it.
     */
    fun destroy(){
        if (mNativeAd!=null){
            mNativeAd!!.destroy()
        }
    }

}
