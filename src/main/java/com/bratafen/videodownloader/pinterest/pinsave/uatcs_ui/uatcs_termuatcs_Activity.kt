/*
 * Shows a privacy text on first launch and holds back the start screen until the user accepts it.
 * On creation it reads the "firstTimeInside" flag from "mainPrefs". If the flag is already false,
 * it goes straight to uatcs_startsScereen and finishes. Otherwise a background thread reads the
 * asset privacy_policy.txt into total and posts it to the main thread, which renders it as HTML.
 * Pressing accept stores false and opens the same start screen.
 */
package com.bratafen.videodownloader.pinterest.pinsave.uatcs_ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.os.Handler
import android.text.Html
import android.widget.ScrollView
import android.widget.TextView
import com.bratafen.videodownloader.pinterest.pinsave.R
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader

class uatcs_termuatcs_Activity : Activity() {
    var tv_Info: TextView? = null
    var reader: BufferedReader? = null
    /**
     * Collects the asset text. Lines are joined with no separator, because readLine drops line
     * ends.
     */
    var total = StringBuilder()
    private var sharedPref: SharedPreferences? = null
    var scrollEnd: ScrollView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        sharedPref = getSharedPreferences("mainPrefs", Context.MODE_PRIVATE)
        // The default of true makes a missing key count as a first visit, so a fresh install shows
        // the policy.
        var isFirstTime: Boolean= sharedPref?.getBoolean("firstTimeInside",true)!!
        if (!isFirstTime){
            val intent = Intent(this, uatcs_startsScereen::class.java)
            startActivity(intent)
            finish()
        }else{
            setContentView(R.layout.uat_privacy_layout)
            scrollEnd = findViewById(R.id.scrollEnd)
            tv_Info = findViewById(R.id.tv_info)
            // The asset is read off the main thread, and the text view is only touched through the
            // posted runnable, since views belong to the main thread.
            Thread(Runnable {
                // Will be called in background thread
                try {
                    reader = BufferedReader(InputStreamReader(assets.open("privacy_policy.txt")))
                    var mLine: String? = null
                    // also stores each line in mLine before the null check, and the loop ends when
                    // readLine returns null at end of stream.
                    while (reader!!.readLine().also { mLine = it } != null) {
                        total.append(mLine)
                    }
                    reader!!.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
                // Posted even after an IOException, so the view then shows whatever was read
                // before the failure, possibly nothing.
                Handler(mainLooper).post(Runnable {
                    // Will be called in UI thread
                    tv_Info?.setText(Html.fromHtml(total.toString().trim { it <= ' ' }))
                })
            }).start()
            val acceptButton = findViewById<TextView>(R.id.btn_accept)
            acceptButton.setOnClickListener { getStartedClicked() }
        }

    }
    fun getStartedClicked() {
        // Once false is stored, the next onCreate skips straight to the start screen. apply writes
        // in the background.
        sharedPref!!.edit().putBoolean("firstTimeInside", false).apply()
        val intent = Intent(this, uatcs_startsScereen::class.java)
        startActivity(intent)
        finish()
    }
}
