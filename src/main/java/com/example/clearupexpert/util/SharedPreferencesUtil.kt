/*
 * Reads and writes int and string settings in one private preferences file named CONFIG, looked up
 * afresh on each call. Setters use commit, which writes synchronously before returning. Int
 * getters return 0 for an absent key, and string getters return their given default. SlimFragment
 * reads getSTATUS, where 0, the default, selects the static image and 1 an ad request.
 */
package com.example.clearupexpert.util

import android.content.Context

object SharedPreferencesUtil {
    /**
     * Changing this file name would make every getter find no stored values.
     */
    private val SHAREDPREFERENCESNAME = "CONFIG"

    private val UUID = "UUID"
    private val DEVICEID = "DEVICEID"
    private val REGISTER = "REGISTER"
    private val USER = "USER"
    private val TEMP = "TEMP"
    private val SHOW = "SHOW"
    /**
     * The stored key: changing the string would lose the saved status.
     */
    private val STATUS   ="STATUS"


    /**
     * The SHOW, STATUS and TEMP pairs store ints with the same write and read pattern and differ
     * only in their key.
     */
    fun setSHOW(context: Context, show: Int) {
           val sp = context.getSharedPreferences(SHAREDPREFERENCESNAME, Context.MODE_PRIVATE)
           val editor = sp.edit()
           editor.putInt(SHOW, show)
           // commit blocks the calling thread until the write finishes, whereas apply would return
           // at once.
           editor.commit()
       }

       fun getSHOW(context: Context): Int {
           val sp = context.getSharedPreferences(SHAREDPREFERENCESNAME, Context.MODE_PRIVATE)
           return sp.getInt(SHOW,0)
       }

    fun setSTATUS(context: Context, status: Int) {
        val sp = context.getSharedPreferences(SHAREDPREFERENCESNAME, Context.MODE_PRIVATE)
        val editor = sp.edit()
        editor.putInt(STATUS, status)
        editor.commit()
    }

    fun getSTATUS(context: Context): Int {
        val sp = context.getSharedPreferences(SHAREDPREFERENCESNAME, Context.MODE_PRIVATE)
        return sp.getInt(STATUS,0)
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
        // The !! asserts a non-null result. When UUID is absent, getString yields the given
        // default instead.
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
