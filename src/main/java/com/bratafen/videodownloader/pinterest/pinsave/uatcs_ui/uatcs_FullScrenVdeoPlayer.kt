/*
 * Shows a still image of a video and can open it for playback, and can also copy files or whole
 * folders into another location. In onCreate the URL comes from the launching intent's extras and
 * Glide loads it as a bitmap into the ImageView. PlayActivity forwards that same URL to the
 * playback screen. copyFileOrDirectory walks a directory tree recursively, hands each file to the
 * static copyFile, and asks the system media scanner to index every destination path.
 */
package com.bratafen.videodownloader.pinterest.pinsave.uatcs_ui

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.view.View
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.bratafen.videodownloader.pinterest.pinsave.R

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.nio.channels.FileChannel

class uatcs_FullScrenVdeoPlayer : AppCompatActivity() {

    var url: String? = null
    var sharedPreferences: SharedPreferences? = null
    var extras: Bundle? = null
    /**
     * Stays 0 when the intent carries no "ShowBar" extra.
     */
    var showBottomLayout: Int = 0

    private var adcounter:Int=0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.player_actvity)
        val videoImage=findViewById<ImageView>(R.id.imageVideo)

        sharedPreferences = getSharedPreferences("adCounter", Context.MODE_PRIVATE)

        if (intent.extras != null) extras = intent.extras
        if (extras != null) showBottomLayout = extras!!.getInt("ShowBar")
        // With no extras, url stays null and no image request is made.
        if (extras == null) url = null else {
            url = extras!!.getString("StringIneedVideo")
            // The placeholder shows while loading; DiskCacheStrategy.ALL caches both the source
            // and the decoded result, so reopening the same URL can avoid another download.
            val options = RequestOptions().placeholder(R.drawable.p_icon).diskCacheStrategy(DiskCacheStrategy.ALL)
            Glide.with(this).applyDefaultRequestOptions(options).asBitmap().load(url).into(videoImage!!)
        }
    }

    /**
     * The View parameter lets this serve as a click handler; url is passed as "videoFull" even if
     * it is null.
     */
    fun PlayActivity(view:View){
       startActivity(Intent(this,uatcs_ClosedVdeoPlyer::class.java).putExtra("videoFull",url))}

    fun copyFileOrDirectory(srcDir: String, dstDir: String) {
        try {
            val src = File(srcDir)
            // The destination is always dstDir plus the source's own name, so copying directory
            // "/a/b" that holds "c.mp4" into "/x" recurses with ("/a/b/c.mp4", "/x/b") and writes
            // "/x/b/c.mp4".
            val dst = File(dstDir, src.name)
            if (src.isDirectory) {
                val files = src.list()
                // If list() returns null, the !! throws and the catch below ends this call without
                // copying anything.
                val filesLength = files!!.size
                for (i in 0 until filesLength) {
                    val src1 = File(src, files[i]).path
                    val dst1 = dst.path
                    copyFileOrDirectory(src1, dst1)
                }
            } else {
                copyFile(src, dst)

            }

            // A scan is sent for every path handled, directories included.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
                intent.setData(Uri.fromFile(dst))
                sendBroadcast(intent)
            } else {
                val intent = Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory()))
                sendBroadcast(intent)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    companion object {
        @Throws(IOException::class)
        fun copyFile(sourceFile: File?, destFile: File) {
            // Missing parent folders are created first, so a copy into a new nested path does not
            // fail on open.
            if (!destFile.getParentFile().exists()) destFile.getParentFile().mkdirs()
            if (!destFile.exists()) destFile.createNewFile()
            var source: FileChannel? = null
            var destination: FileChannel? = null
            try {
                source = FileInputStream(sourceFile).getChannel()
                // FileOutputStream truncates an existing destination, so the copy replaces its old
                // contents.
                destination = FileOutputStream(destFile).getChannel()
                destination.transferFrom(source, 0, source.size())
            } finally {
                source?.close()
                destination?.close()
            }
        }
    }
}
