package com.example.clearupexpert.base

import android.os.Environment

/**
 * Server addresses, ad position ids and the storage root the cleaners scan.
 */
object Api {
    /**
     * The account server's base address (the stand-in in stubs/server listens here). Set it with
     * the system property clearupexpert.server, or assign it before a request.
     */
    var BASE_URL: String = System.getProperty("clearupexpert.server", "http://127.0.0.1:8765")

    val SMS get() = "$BASE_URL/sms"
    val REGISTER get() = "$BASE_URL/register"
    val LOGIN_USER get() = "$BASE_URL/login"
    val USER_UPDATE get() = "$BASE_URL/user/update"
    val VERSION get() = "$BASE_URL/version"

    /**
     * Root of the external storage, read on every use.
     */
    val PATH: String get() = Environment.getExternalStorageDirectory().path

    const val AD_INFO_ID = "ad_info_1"
    const val AD_INFO_ID_2 = "ad_info_2"
    const val AD_INFO_ID_3 = "ad_info_3"
    const val AD_INFO_ID_4 = "ad_info_4"
    const val AD_INFO_ID_5 = "ad_info_5"
    const val AD_INFO_ID_6 = "ad_info_6"
    const val AD_INFO_ID_7 = "ad_info_7"
    const val AD_VIDEO_ID = "ad_video_1"
}
