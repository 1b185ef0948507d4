/*
 * Data class holding an app's name, package, version, icon and mutable isSpeed flag and size.
 */
package com.example.clearupexpert.bean

import android.graphics.drawable.Drawable

data class AppInfo(
    val appName:String,
    val packageName:String,
    val versionName:String,
    val versionCode:Int,
    val appIcon:Drawable,
    var isSpeed:Boolean,
    var size:Long,
)
