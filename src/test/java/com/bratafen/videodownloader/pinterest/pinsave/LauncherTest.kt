/*
 * Starts the one activity that answers a launcher intent for this package, prints every text it
 * shows, and checks that its info text, filled after start, names Download/PinterestDownloader as
 * the save folder.
 */
package com.bratafen.videodownloader.pinterest.pinsave

import android.app.Activity
import android.content.Intent
import android.widget.TextView
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Starts the app as its launcher icon would, and prints what its first screen shows (README's start command). */
@RunWith(RobolectricTestRunner::class)
class LauncherTest {
    @Test
    fun launcherShowsPrivacyPolicy() {
        val app = RuntimeEnvironment.getApplication()
        val main = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        // single() fails unless exactly one activity answers MAIN with CATEGORY_LAUNCHER for this
        // package.
        val name = app.packageManager.queryIntentActivities(main, 0).single().activityInfo.name
        @Suppress("UNCHECKED_CAST")
        val activity = Robolectric.buildActivity(Class.forName(name) as Class<Activity>).setup().get()
        val info = activity.findViewById<TextView>(R.id.tv_info)
        // The info text is filled only after setup returns, so it is polled for.
        waitFor { info.text.isNotEmpty() }
        println("Screen: $name")
        // Prints each non-empty text in the window, one per line, into the test output.
        texts(activity.window.decorView).filter { it.isNotEmpty() }.forEach(::println)
        assertTrue(info.text.contains("saved to the Download/PinterestDownloader folder"))
    }
}
