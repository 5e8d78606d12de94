/*
 * Small working replacement for AppUpdater (com.github.javiersantos.appupdater), which no registry
 * here serves: only the members this app calls. start() reads the store's details page of this
 * app's package off the main thread and, when it names a newer version than the installed
 * versionName, shows an update dialog. The store's base address is the system property
 * appupdater.store (default the public store), so that runs here can point it at a local server.
 */
package com.github.javiersantos.appupdater

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper

import com.github.javiersantos.appupdater.enums.UpdateFrom

import java.net.URL

class AppUpdater(private val context: Context) {
    private var title: String? = null
    private var content: String? = null
    private var buttonUpdate: String? = null
    private var buttonDismiss: String? = null
    private var icon = 0
    private var cancelable = true

    /** The store is the only source here. */
    fun setUpdateFrom(updateFrom: UpdateFrom) = this
    fun setTitleOnUpdateAvailable(title: String) = apply { this.title = title }
    fun setContentOnUpdateAvailable(content: String) = apply { this.content = content }
    /** For a "no update" notice, which this replacement never shows. */
    fun setContentOnUpdateNotAvailable(content: String) = this
    fun setButtonUpdate(text: String) = apply { buttonUpdate = text }
    fun setButtonDismiss(text: String) = apply { buttonDismiss = text }
    fun setIcon(icon: Int) = apply { this.icon = icon }
    fun setCancelable(cancelable: Boolean) = apply { this.cancelable = cancelable }

    /** Same or older version, or no answer from the store: nothing is shown. */
    fun start() {
        val page = System.getProperty("appupdater.store", "https://play.google.com") +
            "/store/apps/details?id=" + context.packageName
        val installed = context.packageManager.getPackageInfo(context.packageName, 0).versionName
        Thread {
            val latest = try {
                Regex("Current Version.*?(\\d+(\\.\\d+)+)", RegexOption.DOT_MATCHES_ALL)
                    .find(URL(page).readText())?.groupValues?.get(1)
            } catch (e: Exception) {
                null
            }
            if (latest != null && isNewer(latest, installed ?: "0")) {
                Handler(Looper.getMainLooper()).post { show(page) }
            }
        }.start()
    }

    private fun isNewer(latest: String, installed: String): Boolean {
        val a = latest.split('.').map { it.toIntOrNull() ?: 0 }
        val b = installed.split('.').map { it.toIntOrNull() ?: 0 }
        for (i in 0 until maxOf(a.size, b.size)) {
            val x = a.getOrElse(i) { 0 }
            val y = b.getOrElse(i) { 0 }
            if (x != y) return x > y
        }
        return false
    }

    private fun show(page: String) {
        if (context is Activity && context.isFinishing) return
        AlertDialog.Builder(context)
            .setTitle(title)
            .setMessage(content)
            .setIcon(icon)
            .setCancelable(cancelable)
            .setPositiveButton(buttonUpdate) { _, _ ->
                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(page)))
            }
            .setNegativeButton(buttonDismiss, null)
            .show()
    }
}
