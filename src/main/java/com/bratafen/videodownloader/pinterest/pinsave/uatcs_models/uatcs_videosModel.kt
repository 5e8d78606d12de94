package com.bratafen.videodownloader.pinterest.pinsave.uatcs_models

/**
 * One downloaded video; title is the file's absolute path.
 */
class uatcs_videosModel(var title: String)
