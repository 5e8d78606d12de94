/*
 * Stand-in for Google Mobile Ads (com.google.android.gms.ads), which no registry here serves: only
 * the members this app calls. There is no ad network here, so every load is answered with a
 * placeholder ad (see AdLoader and interstitial.InterstitialAd).
 */
package com.google.android.gms.ads

import android.content.Context
import android.os.Handler
import android.os.Looper

import com.google.android.gms.ads.nativead.NativeAd

object MobileAds {
    /** Nothing to set up without an ad network. */
    fun initialize(context: Context) {}
}

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }
}

open class AdError(val message: String) {
    override fun toString() = message
}

class LoadAdError(message: String) : AdError(message)

abstract class AdListener {
    open fun onAdFailedToLoad(loadAdError: LoadAdError) {}
}

abstract class FullScreenContentCallback {
    open fun onAdFailedToShowFullScreenContent(adError: AdError) {}
    open fun onAdShowedFullScreenContent() {}
    open fun onAdDismissedFullScreenContent() {}
    open fun onAdImpression() {}
    open fun onAdClicked() {}
}

/** Placeholder ads carry no video. */
class VideoController {
    var videoLifecycleCallbacks: VideoLifecycleCallbacks? = null

    fun hasVideoContent() = false

    abstract class VideoLifecycleCallbacks {
        open fun onVideoEnd() {}
    }
}

class MediaContent(val videoController: VideoController?)

class AdLoader private constructor(
    private val adUnitId: String,
    private val nativeListener: NativeAd.OnNativeAdLoadedListener?
) {
    /** Hands the native listener a placeholder ad on the main thread, as a real load would. */
    fun loadAd(adRequest: AdRequest) {
        val listener = nativeListener ?: return
        Handler(Looper.getMainLooper()).post {
            listener.onNativeAdLoaded(
                NativeAd("Ad: $adUnitId", "Placeholder ad: no ad network here.", "Open", MediaContent(VideoController()))
            )
        }
    }

    class Builder(context: Context, private val adUnitId: String) {
        private var nativeListener: NativeAd.OnNativeAdLoadedListener? = null

        fun forNativeAd(listener: NativeAd.OnNativeAdLoadedListener): Builder {
            nativeListener = listener
            return this
        }

        /** A placeholder load never fails, so the listener is not called. */
        fun withAdListener(listener: AdListener) = this

        fun build() = AdLoader(adUnitId, nativeListener)
    }
}
