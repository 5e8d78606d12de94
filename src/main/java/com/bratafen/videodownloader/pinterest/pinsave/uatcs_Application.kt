/*
 * Initializes the Mobile Ads SDK once, when the application process starts.
 */
package com.bratafen.videodownloader.pinterest.pinsave

import androidx.multidex.MultiDexApplication

import com.google.android.gms.ads.MobileAds

class uatcs_Application:MultiDexApplication() {
    override fun onCreate() {
        super.onCreate()
        MobileAds.initialize(this)
    }
}
