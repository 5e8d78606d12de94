/*
 * Lists the files in a PinterestDownloader folder on external storage, newest first, in a
 * RecyclerView with a native ad above and an optional one-time rating dialog. onCreate sets up the
 * ads and then calls findViews and setAdapter. setAdapter picks the folder and calls
 * listDownloadedFiles, which fills filePaths and switches between the list and the empty-state
 * text. setAdapter then wraps each path in a model row for a new adapter. onResume rebuilds the
 * list and scrolls back to the row saved in onPause. Back and home go through checkAds, and the
 * activity finishes in onAdClosed or onAdClosedAllFail.
 */
package com.bratafen.videodownloader.pinterest.pinsave.uatcs_ui

import android.Manifest
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.codemybrainsout.ratingdialog.RatingDialog
import com.bratafen.videodownloader.pinterest.pinsave.R
import com.bratafen.videodownloader.pinterest.pinsave.uatcs_adapterrss.uatcs_mainVidesAdapter
import com.bratafen.videodownloader.pinterest.pinsave.uatcs_models.uatcs_videosModel
import com.bratafen.videodownloader.pinterest.pinsave.utils.InterChecker
import com.bratafen.videodownloader.pinterest.pinsave.utils.NativeUtils
import java.io.File
import java.util.ArrayList
import java.util.Arrays

class uatcs_videoDowuatcs_oads : InterChecker() {
    private var recyclerView: RecyclerView? = null
    private var modelList: ArrayList<uatcs_videosModel>? = ArrayList()
    private var filePaths: ArrayList<String>? = null
    private var files: Array<File>? = null
    private var sharedPref: SharedPreferences? = null

    var nativeAdLoad: NativeUtils? = null
    /**
     * Saved in onPause and used in onResume. findFirstCompletelyVisibleItemPosition gives
     * RecyclerView.NO_POSITION (-1) when no row is fully visible.
     */
    private var lastFirstVisiblePosition = 0
    private var mAdapter: uatcs_mainVidesAdapter? = null

    /**
     * Overwritten on every setAdapter call.
     */
    var folderPath: String =" "

    var tvNoFiles: TextView? = null

    /**
     * This and onAdClosedAllFail are the only calls to finish() in this class, because back and
     * home call checkAds instead.
     */
    override fun onAdClosed() {
    finish()
    }

    override fun onAdClosedAllFail() {
        finish()
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.downloads_activity)

        sharedPref = getSharedPreferences("mainPrefs", Context.MODE_PRIVATE)
        nativeAdLoad = NativeUtils()
        nativeAdLoad?.refreshAd(
            this,
            R.layout.native_main,
            findViewById<FrameLayout>(R.id.native_downloadss),
            resources.getString(R.string.native_id_2)
        )
        loadAds(this,"YOUR_AD_PLACEMENT_ID")
        if (supportActionBar!=null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            supportActionBar!!.setDisplayShowHomeEnabled(true)
        }

        var link="https://play.google.com/store/apps/details?id=$packageName"
        if (intent.extras!=null) {
            var extras: Bundle = intent.extras!!
             // The dialog needs the extra "achieved" equal to 1 and firstTimeDone still at its
             // default of 1. Writing 2 before showing it means later launches with achieved=1 skip
             // the dialog.
             if (extras.getInt("achieved")==1) {
                 if (sharedPref?.getInt("firstTimeDone", 1)==1) {
                     sharedPref!!.edit().putInt("firstTimeDone", 2).apply()

                     // The rating and feedback callbacks are empty, so this activity keeps nothing
                     // from the dialog.
                     RatingDialog.Builder(this).icon(resources.getDrawable(R.drawable.p_icon))
                         .threshold(4f).title("How was your experience with us?")
                         .titleTextColor(R.color.colorPrimary).positiveButtonText("Not Now")
                         .negativeButtonText("Never").positiveButtonTextColor(R.color.white)
                         .negativeButtonTextColor(R.color.grey_500).formTitle("Submit Feedback")
                         .formHint("Tell us where we can improve").formSubmitText("Submit")
                         .formCancelText("Cancel").ratingBarColor(R.color.colorPrimary)
                         .playstoreUrl(link).onRatingChanged { rating, thresholdCleared -> }
                         .onRatingBarFormSumbit { feedback -> }.build().show()
                 }
             }
        }
        findViews()
        setAdapter()
    }
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // handle arrow click here
        if (item.itemId == android.R.id.home) {
            // The home arrow goes through checkAds like back, and super is still called
            // afterwards.
            checkAds()

        }
        return super.onOptionsItemSelected(item)
    }
    /**
     * super is not called, so a back press does not finish the activity by itself.
     */
    override fun onBackPressed() {
        checkAds()
    }

    private fun findViews() {
        recyclerView = findViewById(R.id.recycler_view)
        tvNoFiles = findViewById(R.id.tvNofiles)

    }
    override fun onPause() {
        super.onPause()
        try {
            // The cast and the !! sit inside the try, so a missing or non-linear layout manager
            // only prints a trace and keeps the old saved position.
            val layoutManager = recyclerView!!.layoutManager as LinearLayoutManager?
            lastFirstVisiblePosition = layoutManager!!.findFirstCompletelyVisibleItemPosition()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    override fun onResume() {
        try {
            // The old adapter is detached before the list is cleared. setAdapter then attaches a
            // new adapter built on a fresh list.
            recyclerView!!.adapter = null
            modelList!!.clear()
            setAdapter()
            mAdapter!!.notifyDataSetChanged()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        try {
            // If this throws, the fallback scrolls with offset 0, which puts the saved row at the
            // top.
            recyclerView!!.layoutManager!!.scrollToPosition(lastFirstVisiblePosition)
        } catch (e: Exception) {
            e.printStackTrace()
            val layoutManager = recyclerView!!.layoutManager as LinearLayoutManager?
            layoutManager!!.scrollToPositionWithOffset(lastFirstVisiblePosition, 0)
        }
        super.onResume()
    }


    /**
     * Sorts in place by lastModified, newest first. For example, times 300, 100 and 200 become
     * 300, 200, 100. Equal times return 0, and Arrays.sort on objects is stable, so those files
     * keep their listed order.
     */
    private fun sortByDate(files: Array<File>) {
        Arrays.sort(files, label@ { f1, f2 ->
            val lastMod1 = f1.lastModified()
            val lastMod2 = f2.lastModified()
            if (lastMod1 > lastMod2){
                return@label -1
            } else if (f1.lastModified() < f2.lastModified()) {
                return@label 1
            }
            0
        })
    }


    private fun setAdapter() {

        // On API R and above this resolves to the folder inside the public Downloads directory.
        // Below R it is replaced with the folder at the root of external storage.
        folderPath =
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                    .toString() + "/PinterestDownloader"


        Log.d("Environmentadasda", "SDT:         $folderPath ")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Log.d("Environmentadasda", "SDK_INTSDK_T:         $folderPath ")
        } else {
            folderPath = Environment.getExternalStorageDirectory().toString() + "/PinterestDownloader"

        }

        Log.d("Environmentadasda", "setAdapter:         $folderPath ")

        // From API 33 the folder is listed without asking for storage permission. Below that, both
        // read and write must be granted. Otherwise they are requested with code 20, and this pass
        // builds the list from whatever filePaths already holds, which is null on the first run.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            listDownloadedFiles(folderPath)
        }

        else{
            if (ContextCompat.checkSelfPermission(
                    this@uatcs_videoDowuatcs_oads,
                    Manifest.permission.READ_EXTERNAL_STORAGE
                ) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(
                    this@uatcs_videoDowuatcs_oads,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                listDownloadedFiles(folderPath)
            } else {
                ActivityCompat.requestPermissions(
                    this@uatcs_videoDowuatcs_oads, arrayOf<String>(
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ), 20
                )

            }
        }

        val mLayoutManager: RecyclerView.LayoutManager = LinearLayoutManager(this)
        // A fresh list is built from filePaths so rows from an earlier pass are not repeated.
        modelList = ArrayList()
        try {
            // filePaths stays null when listDownloadedFiles has never run, for example while
            // permission is still being requested, and the adapter then gets an empty list.
            if (filePaths!=null) {
                if (filePaths!!.size > 0) {
                    for (k in filePaths!!) {
                        modelList!!.add(uatcs_videosModel(k))
                    }
                }}


        } catch (e: Exception) {
            e.printStackTrace()
        }

        // The adapter gets the list just built. setHasFixedSize tells the RecyclerView that
        // content changes do not change its own size.
        mAdapter = uatcs_mainVidesAdapter(this, modelList!!)
        recyclerView!!.setHasFixedSize(true)
        recyclerView!!.layoutManager = mLayoutManager
        recyclerView!!.adapter = mAdapter
    }

    override fun onDestroy() {
        // The native ad is released before super.onDestroy tears down the activity.
        nativeAdLoad?.destroy()
    super.onDestroy()
    }
    /**
     * Fills filePaths with absolute paths, newest first. If the path is not a directory, nothing
     * changes. An empty or unreadable folder, where listFiles gives null, shows the empty-state
     * text.
     */
    fun listDownloadedFiles(folderPath: String) {
        try {
            val folder = File(folderPath)
            if (folder.isDirectory) {
                // listFiles returns null on an I/O error, and that case falls through to the
                // empty-state branch below.
                files = folder.listFiles()
                if (files != null) {
                    sortByDate(files!!)
                }

                // Replaced even when files is null, so paths from an earlier pass are dropped and
                // the adapter is built from an empty list.
                filePaths = ArrayList()

                if (files != null) {
                    if (files!!.size > 0) {
                        for (f in files!!) {
                            filePaths!!.add(f.absolutePath)
                        }

                        // With at least one file, the list is shown, the empty text is hidden, and
                        // the method returns early so the empty-state lines below are skipped.
                        tvNoFiles!!.visibility = View.GONE
                        recyclerView!!.visibility = View.VISIBLE
                        return
                    }
                }
                // No files found: show the empty-state text instead of the list
                tvNoFiles!!.visibility = View.VISIBLE
                recyclerView!!.visibility = View.GONE
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
