/*
 * Shows a full-screen splash whose progress bar fills over 3.2 seconds before a start button
 * appears. A ValueAnimator drives the bar from 0 to its max. When the animation ends, the bar and
 * loading text are hidden and the button is shown. The button opens the home screen and finishes
 * this one, so back does not return here. If swapping the views throws, the home screen opens at
 * once instead.
 */
package com.bratafen.videodownloader.pinterest.pinsave.uatcs_ui

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.bratafen.videodownloader.pinterest.pinsave.R

class uatcs_startsScereen : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must be called before setContentView, or the window rejects the feature request.
        requestWindowFeature(Window.FEATURE_NO_TITLE) //will hide the title
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        ) // make app in full screen

        setContentView(R.layout.activity_uat_splash_screen)

        findViewById<Button>(R.id.start_button).setOnClickListener {

            startActivity(Intent(this,uatcs_startMainActivty::class.java))
            // Removes the splash from the back stack.
            finish()
        }

        // With a bar max of 100 and a 3200 ms duration, the bar gains about one unit every 32 ms;
        // ofInt makes animatedValue an Int, so the cast below holds.
        val animator=ValueAnimator.ofInt(0,findViewById<ProgressBar>(R.id.progressBar).max)
        animator.duration= 3200
        animator.addUpdateListener { animation: ValueAnimator ->
            findViewById<ProgressBar>(R.id.progressBar).progress = animation.animatedValue as Int
        }
        animator.addListener(object: Animator.AnimatorListener{
            override fun onAnimationRepeat(animation: Animator) {
                Log.d("ffunfun", "onAnimationRepeat: ")
            }

            override fun onAnimationEnd(animation: Animator) {
                try {
                    findViewById<ProgressBar>(R.id.progressBar).visibility=View.GONE
                    findViewById<TextView>(R.id.text_loading).visibility=View.GONE
                    findViewById<Button>(R.id.start_button).visibility=View.VISIBLE
                }catch (e:Exception){
                    e.printStackTrace()
                    startActivity(Intent(this@uatcs_startsScereen,uatcs_startMainActivty::class.java))
                    finish()
                }
            }

            override fun onAnimationStart(animation: Animator) {
                Log.d("ffunfun", "onAnimp0p0ationRepeat: ")
            }

            override fun onAnimationCancel(animation: Animator) {
                Log.d("ffunfun", "onAnimationCancel: ")
            }
        })
        animator.start()
    }
}
