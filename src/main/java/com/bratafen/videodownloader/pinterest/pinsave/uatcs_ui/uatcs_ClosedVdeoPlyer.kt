/*
 * Plays the video whose path or address arrives in the extra "videoFull", with media controls.
 */
package com.bratafen.videodownloader.pinterest.pinsave.uatcs_ui

import android.os.Bundle
import android.widget.MediaController
import android.widget.VideoView

import androidx.appcompat.app.AppCompatActivity

import com.bratafen.videodownloader.pinterest.pinsave.R

/**
 * Playback state lives only in this activity's VideoView; nothing is saved across recreation.
 */
class uatcs_ClosedVdeoPlyer : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.closed_player_activity)
        val videoView = findViewById<VideoView>(R.id.videoView)
        val controller = MediaController(this)
        controller.setAnchorView(videoView)
        videoView.setMediaController(controller)
        // The full-screen player's Play button sets this extra to the saved file's absolute path.
        videoView.setVideoPath(intent.getStringExtra("videoFull"))
        // start() comes before preparation; VideoView keeps it as the wanted state and plays once
        // prepared.
        videoView.start()
    }
}
