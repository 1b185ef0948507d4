package com.example.clearupexpert.util

import android.content.Context

/**
 * All values live in one private "CONFIG" file, keyed by the constants below.
 */
object SharedPreferencesUtil {
    private val SHAREDPREFERENCESNAME = "CONFIG"

    private val UUID = "UUID"
    private val DEVICEID = "DEVICEID"
    private val REGISTER = "REGISTER"
    private val USER = "USER"
    private val TEMP = "TEMP"
    private val SHOW = "SHOW"
    /**
     * The constant is spelled STAUTS but the stored key is "STATUS"; renaming the constant keeps
     * saved data, changing the string would not.
     */
    private val STAUTS   ="STATUS"


    /**
     * SHOW, STATUS and TEMP default to 0 when never set, so a stored 0 looks the same as unset.
     */
    fun setSHOW(context: Context, temp: Int) {
           val sp = context.getSharedPreferences(SHAREDPREFERENCESNAME, Context.MODE_PRIVATE)
           val editor = sp.edit()
           editor.putInt(SHOW, temp)
           // commit writes synchronously on the calling thread and returns success, which is
           // ignored here.
           editor.commit()
       }

       fun getSHOW(context: Context): Int {
           val sp = context.getSharedPreferences(SHAREDPREFERENCESNAME, Context.MODE_PRIVATE)
           return sp.getInt(SHOW,0)
       }

    fun setSTAUTS(context: Context, status: Int) {
        val sp = context.getSharedPreferences(SHAREDPREFERENCESNAME, Context.MODE_PRIVATE)
        val editor = sp.edit()
        editor.putInt(STAUTS, status)
        editor.commit()
    }

    fun getSTAUTS(context: Context): Int {
        val sp = context.getSharedPreferences(SHAREDPREFERENCESNAME, Context.MODE_PRIVATE)
        return sp.getInt(STAUTS,0)
    }

       fun setTemp(context: Context, temp: Int) {
           val sp = context.getSharedPreferences(SHAREDPREFERENCESNAME, Context.MODE_PRIVATE)
           val editor = sp.edit()
           editor.putInt(TEMP, temp)
           editor.commit()
       }

       fun getTemp(context: Context): Int {
           val sp = context.getSharedPreferences(SHAREDPREFERENCESNAME, Context.MODE_PRIVATE)
           return sp.getInt(TEMP,0)
       }


    fun setUUID(context: Context, uuid: String) {
        val sp = context.getSharedPreferences(SHAREDPREFERENCESNAME, Context.MODE_PRIVATE)
        val editor = sp.edit()
        editor.putString(UUID, uuid)
        editor.commit()
    }

    fun getUUID(context: Context): String {
        val sp = context.getSharedPreferences(SHAREDPREFERENCESNAME, Context.MODE_PRIVATE)
        // The default is non-null and putString with null removes the key, so a missing key yields
        // "" and !! holds.
        return sp.getString(UUID, "")!!

    }

    fun setDeviceId(context: Context, deviceId: String) {
        val sp = context.getSharedPreferences(SHAREDPREFERENCESNAME, Context.MODE_PRIVATE)
        val editor = sp.edit()
        editor.putString(DEVICEID, deviceId)
        editor.commit()
    }

    fun getDeviceId(context: Context): String {
        val sp = context.getSharedPreferences(SHAREDPREFERENCESNAME, Context.MODE_PRIVATE)
        return sp.getString(DEVICEID, "")!!
    }


}
