package com.example.clearupexpert.util

import android.content.Context
import android.view.KeyCharacterMap
import android.view.KeyEvent
import android.view.ViewConfiguration

object AppUtils {
    /**
     * True when the screen shows a navigation bar: the system setting config_showNavigationBar,
     * or, where that is missing, a device without hardware back and menu keys.
     */
    fun checkDeviceHasNavigationBar(context: Context): Boolean {
        val id = context.resources.getIdentifier("config_showNavigationBar", "bool", "android")
        if (id > 0) return context.resources.getBoolean(id)
        return !ViewConfiguration.get(context).hasPermanentMenuKey() &&
                !KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK)
    }
}
