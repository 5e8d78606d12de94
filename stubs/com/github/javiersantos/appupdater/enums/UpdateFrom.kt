/*
 * Stand-in for AppUpdater's sources of the newest version (see ../AppUpdater.kt): only the store.
 */
package com.github.javiersantos.appupdater.enums

enum class UpdateFrom { GOOGLE_PLAY }
