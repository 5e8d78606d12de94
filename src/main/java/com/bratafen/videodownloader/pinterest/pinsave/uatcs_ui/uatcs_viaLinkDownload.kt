/*
 * Takes a link typed or shared into the screen and downloads the media behind it into a
 * PinterestDownloader folder. A tap runs downloadFromLink, which may first go through checkAds and
 * resume in onAdClosed or onAdClosedAllFail; after that MyAsyncTask follows the short link's
 * Location header, scrapes the page's script tags for a media address and title, and calls
 * download. PRDownloader listeners then drive the progress views, and changeViews restores the
 * button. A counter saved in the "adCounter" preferences under "adCounterComplete" is kept across
 * launches and decides which taps pass through checkAds. The views found in initialize_view are
 * shared by the listeners, changeViews and the task, and the code dereferences them with !!.
 */
package com.bratafen.videodownloader.pinterest.pinsave.uatcs_ui

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.media.MediaScannerConnection
import android.net.ConnectivityManager
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Debug
import android.os.Environment
import android.os.Handler
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.downloader.OnDownloadListener
import com.downloader.OnProgressListener
import com.downloader.PRDownloader
import com.downloader.Progress
import com.bratafen.videodownloader.pinterest.pinsave.R
import com.bratafen.videodownloader.pinterest.pinsave.utils.InterChecker

import java.io.File
import java.io.IOException
import java.lang.ref.WeakReference
import java.net.HttpURLConnection
import java.net.URL
import java.util.Locale
import java.util.Random
import java.util.regex.Matcher
import java.util.regex.Pattern

import org.jsoup.Jsoup
import org.jsoup.nodes.Document
import org.jsoup.nodes.Element
import org.jsoup.select.Elements

class uatcs_viaLinkDownload : InterChecker() {

    /**
     * Tag for the progress and download-id log lines.
     */
    private  val TAG = "FraaggYetesTagg"

    /**
     * Opened in onCreate. downloadFromLink and the ad callbacks read and write the counter through
     * it, so they rely on onCreate having run.
     */
    var sharedPreferences: SharedPreferences? = null
    /**
     * Spinner shown from the tap until the download starts or fails. It is public so MyAsyncTask
     * can hide it.
     */
    var progressBarCircularr: LinearLayout? = null
    private var editText: EditText? = null
    /**
     * Target folder path handed to every download call. It is built the same way as
     * commonDocumentDirPath's folder.
     */
    private var Folder: String? = null
    /**
     * Stored count plus one for the current tap. The ad callbacks later save it back.
     */
    private var adcounter = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.via_link_activity)
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            supportActionBar!!.setDisplayShowHomeEnabled(true)
        }
        loadAds(this, "YOUR_AD_UNIT_ID")
        sharedPreferences = getSharedPreferences("adCounter", MODE_PRIVATE)


        // Asks for both storage permissions at start when either one is missing. The click handler
        // checks again before each download on older API levels.
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.READ_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED ||
            ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            // Request the permission
            ActivityCompat.requestPermissions(
                this,
                arrayOf(
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ),
                20
            )
        }
        editText = findViewById(R.id.edit_url_fac)

        // Creates the folder early. The returned File is not used here.
        commonDocumentDirPath("PinterestDownloader")


        btn_fb = findViewById(R.id.fa_down_fab)
        btn_fb?.requestFocus()
        // Must run before any download, because the listeners and changeViews use these views with
        // !!.
        initialize_view()

        val action = intent.action
        val type = intent.type
        // A plain-text share fills the link field. If the text holds the marker phrase, only what
        // follows the marker is kept, so "Look at this video... <marker> link" leaves " link" with
        // its leading space.
        if (Intent.ACTION_SEND == action && type != null) {
            if ("text/plain" == type) {
                var stringExtra=intent.getStringExtra(Intent.EXTRA_TEXT)
                Log.d("ction.SEsad", "onCreate:     ${stringExtra}   " )
                if (stringExtra!!.contains("Look at this video... \ud83d\udc40")) {
                    Log.d("ction.SEsad", "onCddddddddreate:     ${stringExtra}   " )
                stringExtra= stringExtra!!.substringAfter("\ud83d\udc40")
                }
                Log.d("ction.SEsad", "substringAftersubstringAftersubstringAfter:     ${stringExtra}   " )
                editText?.setText(stringExtra)
            }
        }
        inputManager = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        // The same choice as commonDocumentDirPath: Downloads/PinterestDownloader on API 30 and
        // up, otherwise that folder at the external storage root.
        Folder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                .toString() + "/PinterestDownloader"
        } else {
            Environment.getExternalStorageDirectory()
                .toString() + "/PinterestDownloader"
        }
        findViewById<View>(R.id.fa_down_fab).setOnClickListener {
            // On API 33 and up the tap downloads without checking storage permissions. Below that,
            // a missing permission only triggers the request, and the user must tap again to
            // download.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                downloadFromLink()

            } else if (ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.READ_EXTERNAL_STORAGE
                ) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ) != PackageManager.PERMISSION_GRANTED
            ) {

                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ),
                    20
                )
            } else {
                downloadFromLink()

            }
        }

    }

    private var native_downloading: FrameLayout? = null
    private var downloadId = 0
    private var progressBarFb: ProgressBar? = null
    private var tv_progress_Fb: TextView? = null
    private var rel_fb: RelativeLayout? = null
    /**
     * Returns the folder, creating it and any missing parents when absent. An existing folder is
     * returned untouched; null comes back only when the folder is absent and mkdirs fails.
     */
    fun commonDocumentDirPath(folderName: String): File? {
        val dir: File = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                    .toString() + "/" + folderName
            )
        } else {
            File(Environment.getExternalStorageDirectory().toString() + "/" + folderName)
        }
        return if (!dir.exists() && !dir.mkdirs()) {
            null
        } else dir
    }

   /**
    * An existing file is returned as is. Otherwise an empty file is created, and null is returned
    * when createNewFile reports false or throws IOException.
    */
   fun createFileInAppDirectory(appDirectory: String, fileName: String): File? {
        val file = File(appDirectory, fileName)
        try {
            if (!file.exists()) {
                if (file.createNewFile()) {
                    return file
                } else {
                    // Handle error while creating file
                    return null
                }
            }
            return file
        } catch (e: IOException) {
            e.printStackTrace()
            // Handle error while creating file
            return null
        }
    }

    private var inputManager: InputMethodManager? = null
    private var fa_url: String? = null
    /**
     * Stops with a field error on empty text, and with a toast on youtube or google links. Any
     * other non-empty text goes on to the spinner and the task; the pinterest check below only
     * decides whether the keyboard is hidden.
     */
    fun downloadFromLink() {
        if (this.isConnected(this)) {
            fa_url = editText?.text.toString()
            if (fa_url!!.isEmpty()) {
                editText?.error = "Invalid URL,only pinterest video downloads are allowed"
            } else {
                if (fa_url!!.contains("youtube.com") || fa_url!!.contains("google.com")
                ) {
                    Toast.makeText(
                        this,
                        "Not valid URL,Download from youtube not allowed",
                        Toast.LENGTH_SHORT
                    ).show()
                } else {
                   // The marker phrase is replaced by a space and the keyboard stays open on this
                   // branch. The text still continues to the download path below.
                   if(fa_url!!.contains("Look at this... \ud83d\udc40")){
                       Log.d("ction.SEsad", "sdasdasdasdasdasdasd222222222: " )
                       fa_url = fa_url?.replace("Look at this... \ud83d\udc40"," ")
                   }else if ( fa_url!!.contains("https://www.pinterest.com/") || fa_url!!.contains("https://pin.it") ) {
                        try {
                            // Hides the keyboard through the focused view's window token.
                            // Exceptions are swallowed so the download still goes ahead.
                            if (inputManager != null && currentFocus != null) {
                                inputManager!!.hideSoftInputFromWindow(
                                    currentFocus!!.windowToken,
                                    InputMethodManager.HIDE_NOT_ALWAYS
                                )
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
                // The button is hidden here and comes back through the cancel listener or
                // changeViews.
                progressBarCircularr!!.visibility = View.VISIBLE
                findViewById<View>(R.id.fa_down_fab).visibility = View.GONE
                // The stored count plus one decides the path. Only a sum of exactly 2 goes through
                // checkAds. In that case the download is started by onAdClosed or
                // onAdClosedAllFail, not here.
                adcounter = sharedPreferences?.getInt("adCounterComplete", 0)!! + 1

                // Stored values stay at 0 or 1. Stored 0 gives 1, the task starts and 1 is saved;
                // the next tap gives 2 and checkAds runs. onAdClosed then saves 0, while
                // onAdClosedAllFail saves 1.
                if (adcounter == 2) {
                    checkAds()
                } else {
                    MyAsyncTask(this, fa_url).execute()

                        // Saved only on this direct path; the checkAds path saves in the ad
                        // callbacks instead.
                        sharedPreferences?.edit()?.putInt("adCounterComplete", adcounter)
                            ?.apply()

                }
            }
        } else Toast.makeText(this, "No Internet!", Toast.LENGTH_SHORT).show()
    }

    private var btn_fb: Button? = null
    /**
     * Queues a PRDownloader job that writes fileName into dirPath and returns its id. The
     * listeners below switch the screen between the spinner, the progress panel and the button.
     */
    private fun download(url: String, dirPath: String?, fileName: String): Int {

Log.d("asdStringasd",
    "download: ${url}          ${dirPath}")
        // start returns the download id. It is kept in downloadId so the cancel button can refer
        // to this download.
        val start = PRDownloader.download(url, dirPath, fileName)
            .build()
            .setOnStartOrResumeListener {
                // The first start or resume swaps the spinner for the progress panel and hides the
                // button, so the user cannot start a second download.
                progressBarCircularr!!.visibility = View.GONE
                Log.d("Started", "onStartOrResume: ")

                    rel_fb!!.visibility = View.VISIBLE
                    native_downloading!!.visibility = View.VISIBLE
                    btn_fb!!.visibility = View.GONE

            }
            .setOnPauseListener { }
            .setOnCancelListener {
                // Reached through btnCancel's PRDownloader.cancel. It puts the button back and
                // hides both progress views; errors are only printed.
                try {
                    rel_fb!!.visibility = View.GONE
                    native_downloading!!.visibility = View.GONE
                    btn_fb!!.visibility = View.VISIBLE
                    progressBarCircularr!!.visibility = View.GONE
                }catch (e:Exception){
                    e.printStackTrace()
                }

            }
            .setOnProgressListener(object : OnProgressListener {
                override fun onProgress(progress: Progress) {

                    // Whole-number percent by Long division, for example 5,242,880 of 10,485,760
                    // bytes gives 50.
                    val progressPercent = (progress.currentBytes * 100) / progress.totalBytes
                    // Throws IllegalArgumentException if the value falls outside the Int range.
                    // Percentages from 0 to 100 pass unchanged.
                    val safeLongToInt = safeLongToInt(progressPercent)
                    Log.d(TAG, "onProgress:           $safeLongToInt")
                    progressBarFb!!.progress = safeLongToInt
                    // Shows sizes in megabytes, for example "5.00Mb/10.00Mb".
                    tv_progress_Fb!!.text =
                        getProgressDisplayLine(progress.currentBytes, progress.totalBytes)

                    Log.d("Progress", "onStartOrResume: $progress")
                }
            })
            .start(object : OnDownloadListener {
                override fun onDownloadComplete() {
                    // Points at the finished file. createNewFile runs only when the file is
                    // missing, so downloaded content already on disk is never replaced; a toast
                    // reports a failed creation.
                    val file = File(dirPath, fileName)
                    try {
                        if (!file.exists()) {
                            if (file.createNewFile()) {
                            } else {
                                // Handle error while creating file
                                Toast.makeText(
                                    this@uatcs_viaLinkDownload,
                                    "File not created",
                                    Toast.LENGTH_SHORT
                                ).show()
                            }
                        }
                    } catch (e: IOException) {
                        e.printStackTrace()
                        // Handle error while creating file
                    }
                    // Hands the path to the media scanner so other apps can find the file.
                    this@uatcs_viaLinkDownload.scanFile(
                        file.absolutePath,
                        this@uatcs_viaLinkDownload
                    )

                    Log.d(
                        "onErrorasdasd",
                        "absolutePathabsolutePathabsolutePath:         ${file.absolutePath}    "
                    )

                    // Outcome 1 shows the success toast, opens the next screen and finishes this
                    // one.
                    changeViews(1)
                }

                // Logs whether the failure was a server or a connection error, then shows a toast.
                // changeViews(2) restores the button after the delay without leaving this screen.
                override fun onError(error: com.downloader.Error) {
                    Log.d(
                        "onErrorasdasd", "download:             ${error.isServerError}"
                    )

                    Log.d(
                        "onErrorasdasd", "download:             ${error.isConnectionError}"
                    )

                    Toast.makeText(
                        this@uatcs_viaLinkDownload,
                        "Sorry An issue has occurred while downloading the file.",
                        Toast.LENGTH_SHORT
                    ).show()
                    changeViews(2)
                    progressBarCircularr!!.visibility = View.GONE
                }
            })
        Log.d(
            TAG, "download:             $start"
        )
        // Saved so btnCancel cancels this download; each new call replaces the id.
        downloadId = start
        Log.d(
            TAG, "download:2222             $start"
        )
        return start
    }
    /**
     * Scans one path with no MIME type given. The callback only logs the scanned path.
     */
    fun scanFile(path: String, context: Context) {
        MediaScannerConnection.scanFile(context,
            arrayOf(path),
            null) { scanPath, uri ->
            Log.i(
                "TAscanFileG", "Finished scanning $scanPath")
        }
    }

    /**
     * The action bar's home arrow closes the screen; the item still goes on to super.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Looks up the shared views once per onCreate. It must run before download, changeViews or the
     * task touch them.
     */
    private fun initialize_view() {
        rel_fb = findViewById(R.id.rl_progress_fb)
        native_downloading = findViewById(R.id.native_downloading)
        progressBarFb = findViewById(R.id.progressBarOne)
        progressBarCircularr=findViewById(R.id.progress_circular)
        tv_progress_Fb = findViewById(R.id.textViewProgressOne)
        val btnCancel: Button = findViewById(R.id.buttonCancelOne)
        // downloadId is 0 until a download has started.
        btnCancel.setOnClickListener { PRDownloader.cancel(downloadId) }
    }

    /**
     * "Completed" is shown for both outcomes. After 2000 ms the progress views hide and the button
     * returns. Only outcome 1 opens the next screen and finishes this one.
     */
    fun changeViews(outcome: Int) {
        // Set at once for either outcome, including the failures from onError and onPostExecute.
        tv_progress_Fb!!.text = "Completed"

        // Handler() binds to the calling thread's looper, so callers must be on a looper thread
        // such as the main thread, where onPostExecute runs.
        Handler().postDelayed({
            rel_fb!!.visibility = View.GONE
            native_downloading!!.visibility = View.GONE
            btn_fb!!.visibility =
                View.VISIBLE

        }, 2000)

        if (outcome == 1) {
            Toast.makeText(this, "Video Downloaded successfully!", Toast.LENGTH_SHORT).show()

            // Opens uatcs_videoDowuatcs_oads with extra "achieved" set to 1, then finish() closes
            // this screen.
            startActivity(
                Intent(this, uatcs_videoDowuatcs_oads::class.java)
                    .putExtra("achieved", 1)
            )
            finish()
        }

    }

    /**
     * True only when the active network is connected or connecting and the Wi-Fi or mobile network
     * info also reports connected or connecting. A network of any other type alone gives false.
     */
    private fun isConnected(context: Context): Boolean {
        val cm = context.getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
        val ni = cm.activeNetworkInfo
        return ni != null && ni.isConnectedOrConnecting && (cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null && cm.getNetworkInfo(
            ConnectivityManager.TYPE_WIFI
        )!!
            .isConnectedOrConnecting || cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && cm.getNetworkInfo(
            ConnectivityManager.TYPE_MOBILE
        )
            !!.isConnectedOrConnecting)
    }

    /**
     * Posts through the main looper, so it may be called from any thread. The toast appears only
     * for values of 100 or more.
     */
    fun progressChange(progres: Int) {
        if (progres != 0 && progres >= 100) {
            val mainHandler = Handler(this.mainLooper)
            mainHandler.post {
                Toast.makeText(this.applicationContext, "Downloading completed", Toast.LENGTH_SHORT)
                    .show()
            }
        }
    }

    companion object {
        /**
         * Guards the Long-to-Int cast and throws IllegalArgumentException instead of letting the
         * value wrap.
         */
        private fun safeLongToInt(l: Long): Int {
            require(!(l < Int.MIN_VALUE || l > Int.MAX_VALUE)) { "$l cannot be cast to int without changing its value." }
            return l.toInt()
        }

        /**
         * Formats with String.format and writes to standard output.
         */
        private fun print(msg: String, vararg args: Any?) {
            println(String.format(msg, *args))
        }

        /**
         * Cuts to width - 1 characters plus a dot, for example "abcdef" with width 4 gives "abc.".
         * A longer string needs a width of at least 1.
         */
        private fun trim(s: String, width: Int): String {
            return if (s.length > width) s.substring(0, width - 1) + "." else s
        }

        private fun getProgressDisplayLine(currentBytes: Long, totalBytes: Long): String {
            return getBytesToMBString(currentBytes) + "/" + getBytesToMBString(totalBytes)
        }

        private fun getBytesToMBString(bytes: Long): String {
            // Divides by 1,048,576 and keeps two decimals with a dot separator, for example
            // 1,572,864 bytes gives "1.50Mb".
            return String.format(Locale.ENGLISH, "%.2fMb", bytes / (1024.00 * 1024.00))
        }
    }

    /**
     * Resets the saved counter to 0, then starts the task with the fa_url kept by
     * downloadFromLink.
     */
    override fun onAdClosed() {
        adcounter=0
        sharedPreferences!!.edit().putInt("adCounterComplete", adcounter).apply()
        MyAsyncTask(this, fa_url).execute()
    }

    /**
     * adcounter is still 2 from downloadFromLink, so 1 is stored. The next tap sums to 2 again and
     * goes back through checkAds.
     */
    override fun onAdClosedAllFail() {
        MyAsyncTask(this, fa_url).execute()
        adcounter--
        sharedPreferences?.edit()?.putInt("adCounterComplete", adcounter)?.apply()
    }

    /**
     * Results move from doInBackground to onPostExecute through the value and media_title fields.
     * The activity is held only through a WeakReference, so onPostExecute does nothing once the
     * activity is gone.
     */
    private class MyAsyncTask(
        download: uatcs_viaLinkDownload,
        url: String?
    ) : AsyncTask<Void, Void, Void>() {
        /**
         * Set by getJSON from the page's "name" field and cleaned for use as a file name.
         */
        private var media_title: String? = null
        /**
         * The last contentUrl match found by getJSON. It stays empty when nothing matched.
         */
        private var media_url = ""
        private val isVideo = true
        private val weakContext: WeakReference<uatcs_viaLinkDownload> =
            WeakReference<uatcs_viaLinkDownload>(download)

        var url: String? = ""
        /**
         * getJSON's result. onPostExecute downloads it when it is non-empty.
         */
        var value: String? = ""
        override fun onPreExecute() {}

        init {
            this.url = url
        }

        /**
         * Runs off the main thread and resolves the link, then scrapes the page. Errors escaping
         * here only hide the spinner on the UI thread, and only while the activity is not
         * finishing.
         */
        override fun doInBackground(vararg voids: Void): Void? {

            Debug.waitForDebugger()
            val mainActivity = weakContext.get()
            try {
                val redirectedUrl = getRedirectedUrl(url)

                // getJSON catches its own exceptions and returns media_url, so value is empty
                // whenever no address was found.
                value = getJSON(redirectedUrl)

            } catch (e: Exception) {
                e.printStackTrace()
                mainActivity?.runOnUiThread {
                    if (!mainActivity.isFinishing) {
                        mainActivity.progressBarCircularr!!.visibility = View.GONE
                    }
                }
            }
            return null
        }

        override fun onPostExecute(aVoid: Void?) {
            // Returns at once when the activity has been collected.
            val mainActivity = weakContext.get() ?: return


            // A number from 0 to 49 used when there is no title, for example "@SavingVideo17.mp4".
            val number = Random().nextInt(50)
            Log.d(
                "urweakContextlS",
                "downloadSiteLink: ${value}         ${media_title}          " + mainActivity.Folder
            )
            // The file is named from the title when one was found, for example title "My clip"
            // gives "My clip.mp4".
            if (!value.isNullOrEmpty()) {
                if (isVideo) {
                    if (media_title?.isNotEmpty() == true) {
                        mainActivity.download(
                            value!!,
                            mainActivity.Folder,
                            media_title + ".mp4"
                        )
                    } else {
                        mainActivity.download(
                            value!!,
                            mainActivity.Folder,
                            "@SavingVideo$number.mp4"
                        )
                    }
                } else if (media_url.endsWith(".gif")) {
                    if (media_title?.isNotEmpty() == true) {
                        mainActivity.download(
                            value!!,
                            mainActivity.Folder,
                            media_title + ".gif"
                        )
                    } else {
                        mainActivity.download(
                            value!!,
                            mainActivity.Folder,
                            "@SavingVideo$number.gif"
                        )
                    }

                } else {
                    if (media_title?.isNotEmpty() == true) {
                        mainActivity.download(
                            value!!,
                            mainActivity.Folder,
                            media_title + ".jpg"
                        )
                    } else {
                        mainActivity.download(
                            value!!,
                            mainActivity.Folder,
                            "@SavingVideo$number.jpg"
                        )
                    }

                }
            } else {
                // With no media address the spinner hides, changeViews(2) runs and an alert shows
                // R.string.priv_not. The alert appears only while the activity is not finishing.
                mainActivity.progressBarCircularr!!.visibility = View.GONE

                mainActivity.changeViews(2)

                val pd = AlertDialog.Builder(
                    mainActivity
                )
                    .setTitle("Sorry an issue occurred")
                    .setMessage(mainActivity.resources.getString(R.string.priv_not))
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setNeutralButton(
                        "Ok"
                    ) { dialog, which ->
                        if (!mainActivity.isFinishing) {
                            dialog.dismiss()
                        }
                    }
                if (!mainActivity.isFinishing) {
                    pd.show()
                }
            }
        }

        override fun onProgressUpdate(vararg objects: Void) {}

        /**
         * Redirects are not followed, so the Location header of the first response is returned. It
         * is null when that response has no such header, or when an IOException is caught;
         * connecting is limited to 5000 ms.
         */
        fun getRedirectedUrl(url: String?): String? {
            var rurl: String? = null
            val conn: URL
            try {
                conn = URL(url)
                val huc = conn.openConnection() as HttpURLConnection
                huc.instanceFollowRedirects = false
                huc.connectTimeout = 5000
                rurl = huc.getHeaderField("Location")
                huc.disconnect()
            } catch (e: IOException) {
                e.printStackTrace()
            }
            return rurl
        }

        /**
         * Follows redirects to the final page address, loads that page, and reads contentUrl and
         * name from its script data. It returns media_url, which is empty when nothing matched or
         * the first step failed.
         */
        private fun getJSON(pinUrl: String?): String? {
            Log.d(
                "uuuuuuuu", "getJSONgetJSONgetJSONgetJSON    $pinUrl"
            )
            try {
                Log.d(
                    "uuuusuu22a", "useRegex             $pinUrl"
                )

                // When the resolved address lacks "sent", indexOf gives -1 and substring throws;
                // the catch below then leaves media_url empty. For example, an address ending in
                // /pin/123/sent/?a=b is cut to end in /pin/123/.
                val resolvedUrl = Jsoup.connect(pinUrl)
                    .followRedirects(true)
                    .execute()
                    .url()
                    .toString()
                // The resolved pin URL is cut before its "sent" segment
                val pageUrl = resolvedUrl.substring(0, resolvedUrl.indexOf("sent"))
                Log.d(
                    "uuuusuu22a", "response             $pageUrl"
                )

                val document: Document = Jsoup.connect(pageUrl).get()
                Log.d(
                    "jsonjdocumentnjson", "getJSON:             $document"
                )
                Log.d("jsgetJSONnjson", "" + document.allElements)

                val scripts: Elements = document.getElementsByTag("script")
                // Both patterns stop at the next quote, for example "contentUrl":"X" captures X.
                val pattern: Pattern = Pattern.compile("\"contentUrl\":\"(.*?)\"")
                val namePattern: Pattern = Pattern.compile("\"name\":\"(.*?)\"")
                val iterator: Iterator<Element> = scripts.iterator()
                while (iterator.hasNext()) {
                    val script: Element = iterator.next()
                    for (node in script.dataNodes()) {
                        if (node.wholeData.contains("contentUrl")) {
                            Log.d("scwhodadada", "getJSON:             ${node.wholeData}")
                            val matcher: Matcher = pattern.matcher(node.wholeData.toString())
                            // Every match overwrites media_url, so the last contentUrl across all
                            // scripts wins.
                            while (matcher.find()) {
                                media_url = matcher.group(1)!!
                                println("Conteddddddddddddnt URL: $media_url")
                            }
                        }
                        if (node.wholeData.contains("contentUrl")) {
                            Log.d("scwgetJSONadadddda", "getJSON:             ${node.wholeData}")
                            // Takes the first name in each script that holds contentUrl, and later
                            // scripts overwrite it. For example "name":"a/b" becomes a_b after the
                            // quotes are dropped and slashes, backslashes and NUL become
                            // underscores.
                            val matcher: Matcher = namePattern.matcher(node.wholeData.toString())
                            if (matcher.find()) {
                                media_title = matcher.group()
                                media_title = media_title!!.substringAfter(":").removeSurrounding("\"")
                                    .replace('/', '_')
                                    .replace('\\', '_')
                                    .replace('\u0000', '_')
                                println("Conteddddddddddddnsssssssst URL: $media_title")
                            }
                        }
                    }
                }

            } catch (e: Exception) {

                Log.d("ajSOdExceptionta", "getJSON: $e")
                e.printStackTrace()

                e.printStackTrace()
            }
            // Returns whatever was found before a failure, or the initial empty string.
            return media_url
        }

        /**
         * Returns the first pin address found, or the input unchanged; for example, a pin address
         * with a query string gives the address without the query. It reads the pattern property,
         * which is set when the task is built.
         */
        fun useRegex(input: String): String {
            val m: Matcher = pattern.matcher(input)
            if (m.find()) {
                return m.group(0).toString()
            } else
                return input
        }

        var pattern: Pattern = Pattern.compile("https://www.pinterest.com/pin/[0-9]+")
        /**
         * Needs the whole trimmed text to match, so any trailing query makes it false. Characters
         * up to space are trimmed, and null input throws.
         */
        fun useRegexCheck(input: String?): Boolean {
            return pattern.matcher(input!!.trim { it <= ' ' }).matches()
        }

        companion object {
            /**
             * Logs in chunks of 4000 characters by recursion, so 9000 characters become two chunks
             * of 4000 under one tag and 1000 under the other.
             */
            fun longLog(str: String) {
                if (str.length > 4000) {
                    Log.d("longLogxxxxx", str.substring(0, 4000))
                    longLog(str.substring(4000))
                } else {
                    Log.d("glongLogg", str)
                }
            }

            /**
             * The same chunking as longLog, with its own tags.
             */
            fun longLog2(str: String) {
                if (str.length > 4000) {
                    Log.d("lon4000g", str.substring(0, 4000))
                    longLog2(str.substring(4000))
                } else {
                    Log.d("glo40004000ogg", str)
                }
            }
        }
    }

}
