/*
 * Converts strings to and from Base64 over UTF-8 and encodes a file's bytes. Every call uses
 * Android's Base64.DEFAULT flags, which insert line breaks into encoded output.
 */
package com.example.clearupexpert.util

import android.util.Base64

import java.io.File
import java.io.FileInputStream
import java.io.UnsupportedEncodingException

object Base64Utils {

    /**
     * UTF-8 is a required charset, so the catch branch is not expected to run.
     */
    fun encodeToString(str: String): String {
        try {
            val bytes = str.toByteArray(charset("UTF-8"))
            return Base64.encodeToString(bytes, Base64.DEFAULT)
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
            return ""
        }

    }

    /**
     * Base64.decode throws IllegalArgumentException on malformed input, and that exception is not
     * caught here.
     */
    fun decodeToString(str: String): String {
        try {
            val bytes = str.toByteArray(charset("UTF-8"))
            return String(Base64.decode(bytes, Base64.DEFAULT), Charsets.UTF_8)
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
            return ""
        }

    }

    //file转base64
    fun fileToBase64(path: String): String {
        val file = File(path)
        val input = FileInputStream(file)
        val bytes = ByteArray(file.length().toInt())
        // Encodes only as many bytes as the single read returned, starting at offset 0.
        val base64 = Base64.encodeToString(bytes, 0, input.read(bytes), Base64.DEFAULT)
        input.close()
        return base64
    }
}
