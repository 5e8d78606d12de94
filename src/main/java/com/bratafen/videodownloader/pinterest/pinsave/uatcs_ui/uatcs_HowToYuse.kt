/*
 * Shows the steps to save a pin's video: copy its link, paste or share it here, download, and find
 * the file under Downloads.
 */
package com.bratafen.videodownloader.pinterest.pinsave.uatcs_ui

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.bratafen.videodownloader.pinterest.pinsave.R

class uatcs_HowToYuse : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.how_to_use_activity)
    }
}
