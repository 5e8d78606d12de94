/*
 * Loads a single interstitial through the Google Mobile Ads SDK and reports its outcome to
 * subclasses through two abstract callbacks. A subclass calls loadAds first, which stores the
 * activity and starts an asynchronous load. Later, checkAds either shows the ad that has arrived
 * or reports failure at once. The loaded ad is held in admInterstitial and cleared on dismissal,
 * on failure to show and on failure to load.
 */
package com.bratafen.videodownloader.pinterest.pinsave.utils

import android.app.Activity
import android.util.Log

import androidx.appcompat.app.AppCompatActivity

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.bratafen.videodownloader.pinterest.pinsave.R

/**
 * Base activity that shows one interstitial. Subclasses get onAdClosed after a shown ad is
 * dismissed, or onAdClosedAllFail when no ad is ready at check time or the ad fails to show.
 */
abstract class InterChecker : AppCompatActivity() {

    /**
     * Set only by a successful load. Null means no ad is ready, so checkAds goes straight to
     * onAdClosedAllFail.
     */
    var admInterstitial: InterstitialAd? = null


    private var activity: Activity?=null

    fun loadAds(activity:Activity, codeId: String) {
        // Must be set before loadAd runs, because both the load and a later show read it with !!.
        this.activity = activity
        loadAd()
    }

    /**
     * Starts no new load. If the load is still pending or has failed, the subclass gets
     * onAdClosedAllFail immediately, and an ad that arrives afterwards is not shown by this call.
     */
    fun checkAds() {
        if (admInterstitial != null) {
            admInterstitial!!.show(activity!!)
        }else{
            onAdClosedAllFail()
        }
    }

    private fun loadAd() {
        val adRequest = AdRequest.Builder().build()
        // The ad unit id is read from the interstitial_splash string resource, not from the codeId
        // argument.
        InterstitialAd.load(activity!!,
            resources.getString(R.string.interstitial_splash), adRequest,
            object : InterstitialAdLoadCallback() {
                override fun onAdLoaded(interstitialAd: InterstitialAd) {
                    admInterstitial = interstitialAd
                    Log.d(
                        "union_test.new_api",
                        "CallinterstitialAdinterstitialAdialAd loaded"
                    )
                    admInterstitial?.let {
                        // Attached at load time so that dismissal and failure to show route back
                        // to the subclass callbacks.
                        it.fullScreenContentCallback = object : FullScreenContentCallback() {
                            override fun onAdDismissedFullScreenContent() {
                                // Runs before the reference is cleared, so admInterstitial still
                                // holds the shown ad while the subclass handles onAdClosed.
                                onAdClosed()
                                admInterstitial = null
                            }

                            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                                admInterstitial = null
                                onAdClosedAllFail()
                            }

                            override fun onAdShowedFullScreenContent() {

                            }

                            override fun onAdImpression() {

                            }

                            override fun onAdClicked() {

                            }
                        }
                    }

                }

                // Nothing is reported to the subclass here; the failure only surfaces when
                // checkAds finds no ad.
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    admInterstitial = null

                }
            })

    }

    abstract fun onAdClosed()
    abstract fun onAdClosedAllFail()
}
