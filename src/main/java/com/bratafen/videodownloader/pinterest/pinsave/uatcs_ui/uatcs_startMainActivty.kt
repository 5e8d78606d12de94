/*
 * Runs the home screen: it loads a native ad into a frame, asks for storage or media permissions,
 * starts an update check, and shows a one-time credit agreement dialog. Tiles open the link
 * download, downloads list and how-to screens, or share and rate the app through external intents.
 * The permission result arrives in onRequestPermissionsResult, and only a grant leads to creating
 * the download folder. Back presses use a 2-second window to confirm exit, and onDestroy releases
 * the ad loader.
 */
package com.bratafen.videodownloader.pinterest.pinsave.uatcs_ui

import android.Manifest
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.view.Menu
import android.view.MenuItem
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.github.javiersantos.appupdater.AppUpdater
import com.github.javiersantos.appupdater.enums.UpdateFrom
import com.google.android.material.snackbar.Snackbar
import com.bratafen.videodownloader.pinterest.pinsave.R
import com.bratafen.videodownloader.pinterest.pinsave.utils.NativeUtils

import java.io.File

class uatcs_startMainActivty : AppCompatActivity() {
    var sharedPreferences: SharedPreferences? = null
    /**
     * onRequestPermissionsResult checks this code, so results from other requests are ignored.
     */
    val PERMISSION_REQUEST_CODE = 101
    private var doubleBackPressed = false
    /**
     * Posted after each back press to clear the flag 2000 ms later, which closes the exit window.
     */
    private val doublePressRunnable = Runnable { doubleBackPressed = false }

    private var adcounter:Int=0
    /**
     * Kept in a field so onDestroy can release the ad it loaded.
     */
    var nativeAdLoad:NativeUtils?=null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.main_activity)

        val staticNativeLay=findViewById<FrameLayout>(R.id.native_main_screen)
        //code for ads
        nativeAdLoad= NativeUtils()
        nativeAdLoad?.refreshAd(this,R.layout.native_main,staticNativeLay,resources.getString(R.string.native_id_2))

        // The request is asynchronous; the grant or denial arrives later through
        // onRequestPermissionsResult.
        checkAndRequestPermissions()
        // Must be assigned before the !! read of "firstTimeInsideAct" below.
        sharedPreferences = getSharedPreferences("mainPrefs", Context.MODE_PRIVATE)

        // The dialog texts set here are shown to the user when the library finds a newer store
        // version; setCancelable(true) lets it be dismissed.
        AppUpdater(this)
                .setTitleOnUpdateAvailable("New Update Available")
                .setUpdateFrom(UpdateFrom.GOOGLE_PLAY)
                .setContentOnUpdateAvailable("A new and updated version of our app is available.\nWe Fixed bugs and added new features.")
                .setButtonUpdate("Update now?")
                .setContentOnUpdateNotAvailable("No update available. Check for updates again later!")
                .setButtonDismiss("Maybe later")
                .setIcon(R.drawable.p_icon)
                .setCancelable(true)
                .start()

        val isFirstTime = sharedPreferences!!.getBoolean("firstTimeInsideAct", true)
        if (isFirstTime) {
            // setCancelable(false) blocks back and outside taps, so the single button is the only
            // way to close the dialog.
            AlertDialog.Builder(this).setCancelable(false)
                    .setTitle("Give credit where it's due.")
                    .setMessage("We discourage the use of content from pinterest without giving due credit. If required by owner,always give credit to the original owner if you"
                            + "download the pin.\n Do you agree to give credit to original owner of pins?")
                    .setPositiveButton("Yes I do") { di, i ->
                        sharedPreferences?.edit()?.putBoolean("firstTimeInsideAct", false)?.apply()
                        Toast.makeText(this, "Thank you", Toast.LENGTH_SHORT).show()
                        di.dismiss()
                    }
                    .create()
                    .show()
        }

        findViewById<RelativeLayout>(R.id.relativeLayoutUrl).setOnClickListener { v -> startActivity(Intent(this, uatcs_viaLinkDownload::class.java)) }
        findViewById<RelativeLayout>(R.id.relativeLayoutView).setOnClickListener { v -> startActivity(Intent(this, uatcs_videoDowuatcs_oads::class.java)) }
        findViewById<RelativeLayout>(R.id.relativeLayoutHow).setOnClickListener { v -> startActivity(Intent(this, uatcs_HowToYuse::class.java)) }

        findViewById<RelativeLayout>(R.id.relativeLayoutShare).setOnClickListener { v ->
            try {
                val i = Intent(Intent.ACTION_SEND)
                i.type = "text/plain"
                i.putExtra(Intent.EXTRA_SUBJECT, "Video Downloader for pinterest")
                var shareText = "\nLet me recommend you this application\n\n"
                // The store link is built from the running package name, so it points to whatever
                // application id is installed.
                shareText = shareText + "Video Downloader for pinterest \n\nhttps://play.google.com/store/apps/details?id=" + packageName + " \n\n"
                i.putExtra(Intent.EXTRA_TEXT, shareText)
                startActivity(Intent.createChooser(i, "choose one"))
            } catch (e: Exception) {
            }

        }

        findViewById<RelativeLayout>(R.id.rateUs).setOnClickListener { v ->
            val uri = Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)

            // If no app can open the store URL, the exception is only printed.
            try {
                startActivity(Intent(Intent.ACTION_VIEW, uri))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }


        // Asks the system to rebuild the options menu through onCreateOptionsMenu.
        invalidateOptionsMenu()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.main_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        // Items not matched here fall through with no action of their own.
        when (item.itemId) {

            R.id.more_apps -> {
                try {
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Example+Studio")))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            R.id.action_privacy -> {
                try {
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(resources.getString(R.string.policy_link))))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * On API 30 and later the folder goes under the public Downloads directory, earlier under the
     * external storage root; for "Pics" that is ".../Download/Pics" or ".../Pics". Returns null
     * only when the folder is missing and mkdirs fails.
     */
    fun commonDocumentDirPath(folderName: String): File? {
        var dir: File? = null
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            dir = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString() + "/" + folderName)
        } else {
            dir = File(Environment.getExternalStorageDirectory().toString() + "/" + folderName)
        }

        return if (dir.exists())
            dir
        else if (dir.mkdirs()) dir else null

    }

    /**
     * Presses at 0 ms and 1500 ms exit; presses at 0 ms and 2500 ms only show the toast again,
     * because the first posted runnable cleared the flag at 2000 ms.
     */
    override fun onBackPressed() {
        try {

            if (doubleBackPressed) {
                finish()
            } else {
                Toast.makeText(this, "Back press again to exit", Toast.LENGTH_SHORT).show()
            }
            doubleBackPressed = true
            // Every press posts its own runnable, so an earlier one may clear the flag before a
            // later window ends.
            Handler().postDelayed(doublePressRunnable, 2000)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    private fun checkAndRequestPermissions() {
        // On Android 13 and later only READ_MEDIA_VIDEO is checked, though both media permissions
        // are requested together.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Android 13 and above
            if (!isPermissionGranted(Manifest.permission.READ_MEDIA_VIDEO)) {
                requestPermissions(
                    arrayOf(Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_IMAGES),
                    PERMISSION_REQUEST_CODE
                )
            } else {
                onPermissionGranted()
            }
        } else {
            // Below Android 13 both legacy storage permissions must already be granted; otherwise
            // both are requested again.
            if (isPermissionGranted(Manifest.permission.READ_EXTERNAL_STORAGE) &&
                isPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                onPermissionGranted()
            } else {
                requestPermissions(
                    arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    PERMISSION_REQUEST_CODE
                )
            }
        }
    }

    private fun isPermissionGranted(permission: String): Boolean {
        return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == PERMISSION_REQUEST_CODE) {
            // Only the first result decides; an empty array, as when the request is interrupted,
            // counts as denied.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                onPermissionGranted()
            } else {
                onPermissionDenied()
            }
        }
    }

    private fun onPermissionGranted() {
        // Creates the app's download folder if needed; the returned File is not kept.
        commonDocumentDirPath("PinterestDownloader")
    }

    private fun onPermissionDenied() {
        // Attached to the content root, so it needs no particular view in the layout.
        Snackbar.make(findViewById(android.R.id.content),"Need storage permissions",
            Snackbar.LENGTH_SHORT).show()

    }

    override fun onDestroy() {
        // The ad is released before the activity is torn down.
        nativeAdLoad?.destroy()
        super.onDestroy()
    }
}
