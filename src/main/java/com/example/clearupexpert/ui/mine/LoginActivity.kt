/*
 * Logs in by phone number and SMS code, and runs the 60-second countdown on the get-code button.
 * Each button builds an HttpParams set and passes it to getCode or Login. Those functions post a
 * signed request with OkGo and send the reply's data object back as message 0 to a per-call
 * Handler. A successful code request starts a Timer whose task posts to the handler field every
 * second. That handler updates the label, and on the last tick it restores the button. Timer, task
 * and the second counter are shared across these steps. onDestroy stops the timer.
 */
package com.example.clearupexpert.ui.mine

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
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

import java.util.Timer
import java.util.TimerTask

import org.json.JSONObject

class LoginActivity : BaseActivity() {

    /**
     * Countdown counter. Each tick takes one off before anything is shown, so the first label
     * reads 59. It is put back to 60 when it reaches zero.
     */
    var second = 60
    /**
     * Kept as fields so the tick handler and onDestroy can cancel the running countdown.
     */
    var timer: Timer? = null
    var timerTask: TimerTask? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        findViewById<TextView>(R.id.title_black_tv).setText("登录")
        findViewById<ImageView>(R.id.title_black_iv).setOnClickListener(View.OnClickListener {
            finish()
        })
        findViewById<TextView>(R.id.login_tv_register).setOnClickListener(View.OnClickListener {
            startActivity(Intent(this, RegisterActivity::class.java))
        })
        findViewById<TextView>(R.id.login_btn).setOnClickListener(View.OnClickListener {
            // The code field is validated before the phone field, so with both empty only the code
            // prompt appears.
            if (findViewById<EditText>(R.id.login_et_code).text.toString().length == 0) {
                Toast.makeText(this, "请输入验证码", Toast.LENGTH_LONG).show()
                return@OnClickListener
            }
            if (findViewById<EditText>(R.id.login_et_phone).text.toString().length == 0) {
                Toast.makeText(this, "请输入手机号", Toast.LENGTH_LONG).show()
                return@OnClickListener
            }

            // Besides the two field values, the login request also sends the device id stored by
            // SharedPreferencesUtil.
            val params = HttpParams()
            params.put("device_id", SharedPreferencesUtil.getDeviceId(this))
            params.put("sms_code", findViewById<EditText>(R.id.login_et_code).text.toString())
            params.put("mobile", findViewById<EditText>(R.id.login_et_phone).text.toString())
            // Login delivers the reply's data object as a string in msg.obj. If the reply has no
            // data object, it delivers an empty string instead.
            Login(this@LoginActivity, Api.LOGIN_USER, params, object : Handler() {
                override fun handleMessage(msg: Message) {
                    super.handleMessage(msg)
                    when (msg.what) {
                        0 -> {
                            val result = msg.obj as String
                            // An empty result does nothing, so the screen stays open. This
                            // happens, for example, after the not-registered toast when the reply
                            // carries no data.
                            if (result.length != 0) {
                                Toast.makeText(
                                    this@LoginActivity,
                                    "登录成功",
                                    Toast.LENGTH_LONG
                                )
                                    .show()
                                // RESULT_OK lets a caller that started this screen for a result
                                // know that login succeeded before the screen closes.
                                setResult(RESULT_OK)
                                finish()
                            }
                        }
                    }
                }
            })
        })
        findViewById<TextView>(R.id.login_tv_code).setOnClickListener(View.OnClickListener {
            if (findViewById<EditText>(R.id.login_et_phone).text.toString().length == 0) {
                Toast.makeText(this, "请输入手机号", Toast.LENGTH_LONG).show()
                return@OnClickListener
            }

            val params = HttpParams()
            params.put("mobile", findViewById<EditText>(R.id.login_et_phone).text.toString())
            getCode(this@LoginActivity, Api.SMS, params, object : Handler() {
                override fun handleMessage(msg: Message) {
                    super.handleMessage(msg)
                    when (msg.what) {
                        0 -> {
                            val result = msg.obj as String
                            // The countdown starts only when the reply has a data object.
                            // Otherwise the button stays clickable and nothing changes.
                            if (result.length > 0) {
                                findViewById<TextView>(R.id.login_tv_code).setClickable(false)
                                // A second reply (two taps before the first arrived) replaces the
                                // running countdown instead of adding one.
                                timer?.cancel()
                                timer = Timer()
                                timerTask = object : TimerTask() {
                                    override fun run() {
                                        handler.sendEmptyMessage(0)
                                    }
                                }
                                // The zero delay makes the first tick run at once, so the label
                                // changes right away. Ticks then come every 1000 ms on the Timer's
                                // own thread. The task only posts message 0, so every UI change
                                // happens in the handler on the main thread.
                                timer?.schedule(timerTask, 0, 1000)
                            }
                        }
                    }
                }
            })
        })
    }


    /**
     * Each message 0 is one countdown tick. With second at 1, the decrement reaches 0, so the
     * timer and task are cancelled, the original label and clickability come back, and the counter
     * is set to 60 for the next request.
     */
    val handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                0 -> {
                    second--
                    if (second == 0) {
                        timer?.cancel()
                        timerTask?.cancel()
                        findViewById<TextView>(R.id.login_tv_code).setText("获取验证码")
                        findViewById<TextView>(R.id.login_tv_code).setClickable(true)
                        second = 60
                    } else {
                        findViewById<TextView>(R.id.login_tv_code).setText("(" + second + ")秒后重新获取")
                    }
                }
            }
        }
    }

    /**
     * Stops the timer so no more tick messages are posted after the activity is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        timer?.cancel()
        timerTask?.cancel()
    }

    /**
     * Sends the SMS-code request. The reply's data object, or an empty string if there is none,
     * reaches the caller as message 0 on the given handler.
     */
    fun getCode(context: Context, url: String, params: HttpParams, handler: Handler) {
        // The timestamp is in whole seconds. For example, 12345678 ms becomes "12345".
        val timestamp = (System.currentTimeMillis() / 1000).toString()
        val rand: String = MyOkGoUtil.getRandomString()
        val secretMd5 = MyOkGoUtil.getMD5Str("YOUR_APP_SECRET")
        // The sign header is MD5 of "1", then the MD5 of a fixed string, then the timestamp, then
        // the random string. The timestamp and random string are also sent as headers alongside
        // it.
        val sign: String = MyOkGoUtil.getMD5Str("1" + secretMd5 + timestamp + rand)
        OkGo.post<String>(url)
            .tag(this)
            .headers("project", "1")
            .headers("appid", "1")
            .headers("timestamp", timestamp)
            .headers("rand", rand)
            .headers("sign", sign)
            .params(params)
            .execute(object : StringCallback() {
                override fun onSuccess(response: Response<String>) {
                    Logger.d(Gson().toJson(response.body()))
                    // onSuccess can still be reached with an unsuccessful response. That case goes
                    // to onError, which shows the exception's text in a toast.
                    val succ: Boolean = response.isSuccessful()
                    if (succ) {
                        val json = JSONObject(response.body())
                        val data = json.optJSONObject("data")
                        // optJSONObject returns null when "data" is missing or is not an object.
                        // In that case an empty string is sent so the receiver can tell there was
                        // no data.
                        if (data != null) handler.obtainMessage(
                            0,
                            data.toString()
                        ).sendToTarget() else handler.obtainMessage(
                            0,
                            ""
                        ).sendToTarget()
                    } else {
                        onError(response)
                    }
                }

                // Errors only show a toast. No message reaches the handler, so the caller's UI
                // does not change.
                override fun onError(response: Response<String>) {
                    super.onError(response)
                    Toast.makeText(context, response.exception.toString(), Toast.LENGTH_LONG)
                        .show()
                }
            })
    }

    /**
     * Performs the same signing and header steps as getCode. It also checks the reply's errCode
     * before passing data on.
     */
    fun Login(context: Context, url: String, params: HttpParams, handler: Handler) {
        val timestamp = (System.currentTimeMillis() / 1000).toString()
        val rand: String = MyOkGoUtil.getRandomString()
        val secretMd5 = MyOkGoUtil.getMD5Str("YOUR_APP_SECRET")
        val sign: String = MyOkGoUtil.getMD5Str("1" + secretMd5 + timestamp + rand)
        OkGo.post<String>(url)
            .tag(this)
            .headers("project", "1")
            .headers("appid", "1")
            .headers("timestamp", timestamp)
            .headers("rand", rand)
            .headers("sign", sign)
            .params(params)
            .execute(object : StringCallback() {
                override fun onSuccess(response: Response<String>) {
                    Logger.d(Gson().toJson(response.body()))
                    val succ: Boolean = response.isSuccessful()
                    if (succ) {
                        val json = JSONObject(response.body())
                        val data = json.optJSONObject("data")
                        // Only "USER_NOT_REGISTERED" has a toast. The message to the handler is
                        // still sent afterwards, whatever the errCode says.
                        when (json.optString("errCode")) {
                            "USER_NOT_REGISTERED" -> {
                                Toast.makeText(this@LoginActivity, "用户尚未注册", Toast.LENGTH_LONG)
                                    .show()
                            }
                        }
                        // Sends the data object as a string, or an empty string when it is
                        // missing. The click handler treats an empty string as a failed login and
                        // keeps the screen open.
                        if (data != null) {
                            handler.obtainMessage(
                                0,
                                data.toString()
                            ).sendToTarget()
                        } else {
                            handler.obtainMessage(
                                0,
                                ""
                            ).sendToTarget()
                        }
                    } else {
                        onError(response)
                    }
                }

                override fun onError(response: Response<String>) {
                    super.onError(response)
                    Toast.makeText(context, response.exception.toString(), Toast.LENGTH_LONG)
                        .show()
                }
            })
    }

}
