/*
 * Registers a user with a phone number and an SMS code. Tapping the code label posts the phone
 * number to Api.SMS through getCode. A non-empty data reply disables the label and starts a Timer,
 * whose one-second ticks go through handler so that a 60-step countdown runs on the main thread.
 * Tapping the register button posts the device id, code and phone number to Api.REGISTER through
 * Register, and a non-empty data reply sets RESULT_OK and closes the screen. Both requests send
 * the same signed headers and return their result as a what-0 Message holding the data object as a
 * string, or an empty string.
 */
package com.example.clearupexpert.ui.mine

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.View
import android.widget.Toast
import com.example.clearupexpert.R
import com.example.clearupexpert.base.Api
import com.example.clearupexpert.base.BaseActivity
import com.example.clearupexpert.util.SharedPreferencesUtil
import com.example.zhuanlinghuaremake.util.MyOkGoUtil
import com.google.gson.Gson
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.HttpParams
import com.lzy.okgo.model.Response
import com.orhanobut.logger.Logger
import kotlinx.android.synthetic.main.activity_register.*
import org.json.JSONObject
import java.util.Timer
import java.util.TimerTask

class RegisterActivity : BaseActivity() {

    /**
     * Seconds left in the resend countdown. Handler lowers it once per tick and puts it back to 60
     * when it reaches 0, so the next countdown starts full.
     */
    var second: Int = 60
    /**
     * Timer and task of the running countdown. Both stay null until the first successful code
     * request, and both are cancelled in handler when the count ends and in onDestroy.
     */
    var timer: Timer? = null
    var timerTask: TimerTask? = null

    /**
     * Created on the main thread, so it runs on that thread's looper. The Timer thread only sends
     * what-0 messages here, and all label changes happen on the UI thread. The task is scheduled
     * with no delay, so the first tick arrives at once and shows 59. After 59 more ticks, second
     * hits 0 and the label is reset and made clickable again.
     */
    val handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == 0) {
                second--
                if (second == 0) {
                    timer?.cancel()
                    timerTask?.cancel()
                    register_tv_code.text = "获取验证码"
                    register_tv_code.isClickable = true
                    second = 60
                } else {
                    register_tv_code.text = "(${second})秒后重新获取"
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register)
        title_black_tv.text = "注册"
        title_black_iv.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })

        register_btn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                // The code field is checked before the phone field, so with both empty only the
                // code prompt shows. An input is rejected only when it is completely empty; there
                // is no format check.
                if (register_et_code.text.toString().length == 0) {

                    Toast.makeText(this@RegisterActivity, "请输入验证码", Toast.LENGTH_LONG).show()
                    return
                }

                if (register_et_phone.text.toString().length == 0) {

                    Toast.makeText(this@RegisterActivity, "请输入手机号", Toast.LENGTH_LONG).show()
                    return
                }


                val params = HttpParams()
                // The device id comes from SharedPreferencesUtil and is sent as a form param
                // alongside the code and phone number.
                params.put("device_id", SharedPreferencesUtil.getDeviceId(this@RegisterActivity))
                params.put("sms_code", register_et_code.text.toString())
                params.put("mobile", register_et_phone.text.toString())




                Register(
                    this@RegisterActivity,
                    Api.REGISTER,
                    params,
                    object : Handler() {
                        override fun handleMessage(msg: Message) {
                            super.handleMessage(msg)
                            if (msg.what == 0) {
                                var str = msg.obj as String

                                // An empty string means the reply had no data object, and the
                                // screen then stays open without any message. Only a non-empty
                                // reply counts as a successful registration.
                                if (str.length != 0){

                                    Toast.makeText(this@RegisterActivity, "注册成功", Toast.LENGTH_LONG).show()

                                    // RESULT_OK is what the launching activity sees if it asked
                                    // for a result.
                                    setResult(RESULT_OK)
                                    finish()
                                }
                            }
                        }
                    })


            }
        })

        register_tv_code.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                // Only the phone field is needed to request a code.
                if (register_et_phone.text.toString().length == 0) {

                    Toast.makeText(this@RegisterActivity, "请输入手机号", Toast.LENGTH_LONG).show()
                    return
                }


                val params = HttpParams()
                params.put("mobile", register_et_phone.text.toString())


                getCode(
                    this@RegisterActivity,
                    Api.SMS,
                    params,
                    object : Handler() {
                        override fun handleMessage(msg: Message) {
                            super.handleMessage(msg)
                            if (msg.what == 0) {
                                var str = msg.obj as String

                                if (str.length > 0){

                                    // The label is disabled only after the server replies with
                                    // data, so taps made while the request is in flight still go
                                    // through. It stays unclickable until the countdown in handler
                                    // reaches 0.
                                    register_tv_code.isClickable = false
                                    // A second reply (two taps before the first arrived) replaces
                                    // the running countdown instead of adding one.
                                    timer?.cancel()
                                    timer = Timer()
                                    timerTask = object : TimerTask() {
                                        override fun run() {
                                            handler.sendEmptyMessage(0)
                                        }
                                    }

                                    // Zero delay and a 1000 ms period give one tick per second,
                                    // starting immediately.
                                    timer?.schedule(timerTask, 0, 1000)

                                }
                            }
                        }
                    })

            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the ticks so the Timer thread no longer posts to handler after the screen is gone.
        timer?.cancel()
        timerTask?.cancel()
    }

    fun getCode(
        context: Context,
        url: String,
        handler: Handler
    ) {
    }

    /**
     * Posts params to url with signed headers and reports back on handler. A successful response
     * with a data object sends its JSON text, and one without sends an empty string. A failed
     * response only shows a toast, so handler gets no message in that case.
     */
    fun getCode(
        context: Context,
        url: String,
        params: HttpParams,
        handler: Handler
    ) {
        // The timestamp in whole seconds and the random string from MyOkGoUtil both go into the
        // headers and into the sign, so the sign differs from one request to the next.
        val timeStamp = (System.currentTimeMillis() / 1000).toString()
        val rand = MyOkGoUtil.getRandomString()
        OkGo.post<String>(url)
            .tag(this)
            .headers("project", "1")
            .headers("appid", "1")
            .headers("timestamp", timeStamp)
            .headers("rand", rand)
            // sign = md5(appid + md5(secret) + timestamp + rand)
            .headers(
                "sign",
                MyOkGoUtil.getMD5Str("1" + MyOkGoUtil.getMD5Str("APP_SECRET_PLACEHOLDER") + timeStamp + rand)
            )
            .params(params)
            .execute(object : StringCallback() {

                override fun onSuccess(response: Response<String>) {
                    Logger.d(Gson().toJson(response.body().toString()))


                    if (response.isSuccessful()) {
                        val jsonObject = JSONObject(response.body().toString())

                        // optJSONObject yields null when data is absent or is not a JSON object,
                        // such as a null or an array value; both cases send an empty string.
                        var obj = jsonObject.optJSONObject("data")
                        if (obj != null) {
                            handler.obtainMessage(0, obj.toString()).sendToTarget()
                        } else {
                            handler.obtainMessage(0, "").sendToTarget()
                        }


                    } else {
                        // A response that is not successful is routed to the same path as a
                        // transport failure.
                        onError(response)
                    }
                }

                override fun onError(response: Response<String>) {
                    super.onError(response)
                    // Shows the exception text from the response, and the handler passed in is not
                    // told.
                    Toast.makeText(
                        context,
                        response.exception.toString(),
                        Toast.LENGTH_LONG
                    ).show()
                }
            })
    }

    /**
     * Same request and reply handling as getCode, used for the registration call. Only the
     * caller's handler decides what a reply means.
     */
    fun Register(
        context: Context,
        url: String,
        params: HttpParams,
        handler: Handler
    ) {
        val timeStamp = (System.currentTimeMillis() / 1000).toString()
        val rand = MyOkGoUtil.getRandomString()
        OkGo.post<String>(url)
            .tag(this)
            .headers("project", "1")
            .headers("appid", "1")
            .headers("timestamp", timeStamp)
            .headers("rand", rand)
            // sign = md5(appid + md5(secret) + timestamp + rand)
            .headers(
                "sign",
                MyOkGoUtil.getMD5Str("1" + MyOkGoUtil.getMD5Str("APP_SECRET_PLACEHOLDER") + timeStamp + rand)
            )
            .params(params)
            .execute(object : StringCallback() {

                override fun onSuccess(response: Response<String>) {
                    Logger.d(Gson().toJson(response.body().toString()))


                    if (response.isSuccessful()) {
                        val jsonObject = JSONObject(response.body().toString())

                        var obj = jsonObject.optJSONObject("data")
                        if (obj != null) {
                            handler.obtainMessage(0, obj.toString()).sendToTarget()
                        } else {
                            handler.obtainMessage(0, "").sendToTarget()
                        }


                    } else {
                        onError(response)
                    }
                }

                override fun onError(response: Response<String>) {
                    super.onError(response)
                    Toast.makeText(
                        context,
                        response.exception.toString(),
                        Toast.LENGTH_LONG
                    ).show()
                }
            })
    }
}
