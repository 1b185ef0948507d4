/*
 * Sends HTTP requests through OkGo and reports each result to a Handler as a message with what 0
 * and a String obj, where an empty string stands for failure or missing data. post signs each
 * request with headers built from a seconds timestamp, a 32-character random string and a nested
 * MD5, then unwraps the data object from a JSON envelope. postData adds version and platform
 * parameters and passes the raw body through. get passes the raw body through only on success.
 * Failures also show a toast on the given context.
 */
package com.example.zhuanlinghuaremake.util

import android.content.Context
import android.content.pm.PackageManager
import android.os.Handler
import android.util.Log
import android.widget.Toast

import com.google.gson.Gson
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.HttpParams
import com.orhanobut.logger.Logger

import org.json.JSONException
import org.json.JSONObject

import java.math.BigInteger
import java.nio.charset.Charset
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.io.UnsupportedEncodingException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Random

object MyOkGoUtil {

    // 时间戳转换成日期格式
    fun timestampToDate(time: Long): String {
        // The input is in seconds, so 5 becomes 5000 ms, which is formatted in the device's
        // default time zone.
        val timeStamp = time * 1000 // 单位为秒
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        return simpleDateFormat.format(Date(timeStamp))
    }

    //生成随机数
    fun getRandomString(): String {
        val random = Random()
        val sb = StringBuffer()
        val seeds =
            "zxcvbnmlkjhgfdsaqwertyuiopQWERTYUIOPASDFGHJKLZXCVBNM1234567890"
        // Makes 32 draws, each from the 62 letters and digits in seeds, with repeats allowed.
        for (i in 0..31) {
            val idx = random.nextInt(seeds.length)
            sb.append(seeds[idx])
        }
        return sb.toString()
    }

    //32位Md5加密
    fun getMD5Str(str: String): String {
        var digest: ByteArray? = null
        try {
            val md = MessageDigest.getInstance("md5")
            digest = md.digest(str.toByteArray(Charset.forName("utf-8")))
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }
        // 16是表示转换为16进制数
        return BigInteger(1, digest).toString(16).padStart(32, '0')
    }

    fun post(context: Context, url: String, params: HttpParams, handler: Handler) {
        // This is in seconds, not milliseconds. It is sent as the timestamp header and also fed
        // into the sign, so both use this same value.
        val timeStamp = (System.currentTimeMillis() / 1000).toString()
        val randomString = getRandomString()
        // Tagging with this object gives every post and postData request the same tag.
        OkGo.post<String>(url)
            .tag(this)
            .headers("project", "1")
            .headers("appid", "1")
            .headers("timestamp", timeStamp)
            .headers("rand", randomString)
            .headers(
                "sign",
                getMD5Str("1" + getMD5Str("YOUR_SIGN_SECRET") + timeStamp + randomString)
            )
            .params(params)
            .execute(object : StringCallback() {
                override fun onSuccess(response: com.lzy.okgo.model.Response<String>) {
                    // Gson serialises the String body as a quoted, escaped JSON string before
                    // logging.
                    Logger.d(Gson().toJson(response.body()))
                    val successful = response.isSuccessful
                    if (successful) {
                        // A body that is not JSON is a failure: the handler gets "", as in onError.
                        val jsonObject = try {
                            JSONObject(response.body())
                        } catch (e: JSONException) {
                            handler.obtainMessage(0, "").sendToTarget()
                            Toast.makeText(context, e.toString(), Toast.LENGTH_LONG).show()
                            return
                        }
                        // optInt yields 0 when errCode is absent or not numeric, so an envelope
                        // without errCode counts as success.
                        val errCode = jsonObject.optInt("errCode")
                        val message = jsonObject.optString("message")

                        // Only errCode 0 reaches the handler. Every other code, 401 included, just
                        // shows the server message as a toast and sends nothing.
                        when (errCode) {
                            //成功
                            0 -> {
                                val obj = jsonObject.optJSONObject("data")
                                // A present data object is passed on as its JSON text, while a
                                // missing or non-object data field yields "".
                                if (obj != null) {
                                    handler.obtainMessage(0, obj.toString()).sendToTarget()
                                } else {
                                    handler.obtainMessage(0, "").sendToTarget()
                                }
                            }
                            //未登录
                            401 -> {
                                Toast.makeText(context, message, Toast.LENGTH_LONG).show()
                            }
                            else -> {
                                Toast.makeText(context, message, Toast.LENGTH_LONG).show()
                            }
                        }
                    } else {
                        // An unsuccessful response is routed to onError, so the handler still gets
                        // "" and the toast shows.
                        onError(response)
                    }
                }

                override fun onError(response: com.lzy.okgo.model.Response<String>) {
                    super.onError(response)
                    handler.obtainMessage(0, "").sendToTarget()
                    Toast.makeText(context, response.exception.toString(), Toast.LENGTH_LONG).show()
                }
            })
    }

    /*
     * 直接拿数据不需要进一步转化
     * */
    @Throws(PackageManager.NameNotFoundException::class)
    fun postData(context: Context, url: String, params: HttpParams, handler: Handler) {
        // This mutates the caller's params object. getPackageInfo throws the declared
        // NameNotFoundException if the package is not found.
        params.put("version", context.packageManager.getPackageInfo(context.packageName, 0).versionCode)
        params.put("plat", "android")
        OkGo.post<String>(url)
            .tag(this)
            .params(params)
            .execute(object : StringCallback() {
                override fun onSuccess(response: com.lzy.okgo.model.Response<String>) {
                    Logger.d(Gson().toJson(response.body()))
                    val successful = response.isSuccessful
                    if (successful) {
                        // The body is handed over untouched, with no signing headers and no
                        // envelope check, which leaves parsing to the caller.
                        handler.obtainMessage(0, response.body()).sendToTarget()
                    } else {
                        onError(response)
                    }
                }

                override fun onError(response: com.lzy.okgo.model.Response<String>) {
                    super.onError(response)
                    handler.obtainMessage(0, "").sendToTarget()
                    Toast.makeText(context, response.exception.toString(), Toast.LENGTH_LONG).show()
                }
            })
    }

    /*
     * 直接拿数据不需要进一步转化
     * 拿到返回的json字符串，之后自行解析
     * */
    fun get(context: Context, url: String, handler: Handler) {
        OkGo.get<String>(url)
            .execute(object : StringCallback() {
                override fun onSuccess(response: com.lzy.okgo.model.Response<String>) {
                    Log.d("test", Gson().toJson(response.body()))
                    // There is no onError override, so a failed or unsuccessful request sends no
                    // message, and a caller waiting on the handler gets nothing.
                    if (response.isSuccessful) {
                        handler.obtainMessage(0, response.body()).sendToTarget()
                    }
                }
            })
    }
}
