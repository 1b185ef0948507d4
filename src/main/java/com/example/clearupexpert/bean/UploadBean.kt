/*
 * Holds upload response fields, filled from JSON by getData via Gson reflection.
 */
package com.example.clearupexpert.bean

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * Backticks on object let that JSON key, a Kotlin keyword, become a property.
 */
data class UploadBean(
    val bucket: String,
    val ext: String,
    val file: String,
    val `object`: String,
    val object_url: String,
    val original_name: String,
    val server: String,
    val size: String,
    val type: String
) {
    companion object {
        fun getData(result: String): UploadBean {
            return Gson().fromJson(result, object : TypeToken<UploadBean>() {}.type)
        }
    }
}
