/*
 * Reports phone RAM as formatted strings: the total from the first line of /proc/meminfo and the
 * available amount from ActivityManager.MemoryInfo.
 */
package com.example.clearupexpert.util

import android.app.ActivityManager
import android.content.Context
import android.text.format.Formatter
import android.util.Log

import java.io.BufferedReader
import java.io.FileReader

object SizeUtil {
    /**
     * 读取/proc/meminfo第一行，获取手机总运行内存
     */
    @Throws(Throwable::class)
    fun getTotalMemory(context: Context): String {
        val path = "/proc/meminfo"
        val fileReader = FileReader(path)
        val br = BufferedReader(fileReader, 8192)
        val firstLine = br.readLine()
        // Splitting on whitespace turns MemTotal: 3809076 kB into [MemTotal:, 3809076, kB].
        // dropLastWhile removes any trailing empty tokens.
        val columns =firstLine.split("\\s+".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        for (num in columns) {
            Log.i(firstLine, num + "\t")
        }
        // The kB figure times 1024 gives bytes, for example 3809076 × 1024 = 3,900,493,824.
        val totalRam = Integer.valueOf(columns[1]).toLong() * 1024
        br.close()



        return Formatter.formatFileSize(context, totalRam)
    }


    /**
     * 获取手机可用运行内存
     */
    fun getAvailMemory(context: Context): String {
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val mi = ActivityManager.MemoryInfo()
        am.getMemoryInfo(mi)
        // availMem is in bytes, which Formatter scales to a readable unit.
        return Formatter.formatFileSize(context, mi.availMem)
    }


    /**
     * 手机存储
     */
    fun queryStorage() {
    }
}
