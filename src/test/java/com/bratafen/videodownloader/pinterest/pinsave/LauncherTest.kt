package com.bratafen.videodownloader.pinterest.pinsave

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Starts the app as its launcher icon would, and prints what its first screen shows (README's start command). */
@RunWith(RobolectricTestRunner::class)
class LauncherTest {
    @Test
    fun launcherShowsPrivacyPolicy() {
        val app = RuntimeEnvironment.getApplication()
        val main = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        val name = app.packageManager.queryIntentActivities(main, 0).single().activityInfo.name
        @Suppress("UNCHECKED_CAST")
        val activity = Robolectric.buildActivity(Class.forName(name) as Class<Activity>).setup().get()
        val info = activity.findViewById<TextView>(R.id.tv_info)
        for (i in 0..50) {
            shadowOf(Looper.getMainLooper()).idle()
            if (info.text.isNotEmpty()) break
            Thread.sleep(100)
        }
        println("Screen: $name")
        printTexts(activity.window.decorView)
        assertTrue(info.text.contains("saved to the Download/PinterestDownloader folder"))
    }

    private fun printTexts(view: View) {
        if (view is TextView && view.text.isNotEmpty()) println(view.text)
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}
