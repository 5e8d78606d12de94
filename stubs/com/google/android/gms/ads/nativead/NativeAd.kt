/*
 * Stand-in for Google Mobile Ads' native ads, which no registry here serves: the ad's texts and
 * the two views that layout/native_main inflates.
 */
package com.google.android.gms.ads.nativead

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

import com.google.android.gms.ads.MediaContent

/** A placeholder ad: headline, body and call to action, with no icon, price, store, rating or advertiser. */
class NativeAd(
    val headline: String?,
    val body: String?,
    val callToAction: String?,
    val mediaContent: MediaContent?
) {
    val icon: Image? = null
    val price: String? = null
    val store: String? = null
    val starRating: Double? = null
    val advertiser: String? = null

    fun destroy() {}

    abstract class Image {
        abstract val drawable: Drawable?
    }

    fun interface OnNativeAdLoadedListener {
        fun onNativeAdLoaded(nativeAd: NativeAd)
    }
}

class NativeAdView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    var mediaView: MediaView? = null
    var headlineView: View? = null
    var bodyView: View? = null
    var callToActionView: View? = null
    var iconView: View? = null
    var priceView: View? = null
    var starRatingView: View? = null
    var storeView: View? = null
    var advertiserView: View? = null
    /** Nothing to register clicks or impressions with, without an ad network. */
    fun setNativeAd(nativeAd: NativeAd?) {}
}

class MediaView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    var mediaContent: MediaContent? = null
}
