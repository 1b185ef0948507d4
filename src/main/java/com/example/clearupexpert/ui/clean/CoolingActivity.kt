/*
 * Shows a battery temperature check: a timer thread ticks every 20 ms so a main-thread handler can
 * turn a circular spinner, while a battery broadcast receiver hands each temperature reading to a
 * second handler 3 seconds later. That handler compares the reading with the temperature saved by
 * CoolingOperateActivity. It then shows either a result message or the current degrees with a
 * button, and stops the spinner timer in both cases. The button passes the latest reading on to
 * CoolingOperateActivity. The receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.example.clearupexpert.ui.clean

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.example.clearupexpert.R
import com.example.clearupexpert.base.BaseActivity
import com.example.clearupexpert.util.SharedPreferencesUtil
import com.example.clearupexpert.util.ThermalInfoUtil
import io.feeeei.circleseekbar.CircleSeekBar
import java.util.Timer
import java.util.TimerTask

class CoolingActivity : BaseActivity() {

    /**
     * Spinner position from 0 to 99; it wraps to 0 instead of staying at 100.
     */
    private var i_progress: Int = 0
    private var timer: Timer? = null
    private var timerTask: TimerTask? = null
    /**
     * Latest battery reading in tenths of a degree; it stays 0 until the first delayed reading is
     * handled, and the button sends whatever value it holds.
     */
    private var temp: Int = 0

    /**
     * A Handler built with no looper argument binds to the thread that constructs the activity,
     * the main thread, so the view changes below run on the UI thread.
     */
    private val handler_temp = object : Handler(){
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == 0)
            {
                temp = msg.obj as Int
                Log.d("test", temp.toString())
                Log.d("test", SharedPreferencesUtil.getTemp(this@CoolingActivity)
                    .toString())
                // The saved value is the starting temperature stored by CoolingOperateActivity, so
                // only an exact match in tenths hides the degrees. Both branches cancel the timer,
                // so the spinner stops at the first handled reading, and later readings still
                // rewrite the text.
                if(temp == SharedPreferencesUtil.getTemp(this@CoolingActivity))
                {
                    findViewById<TextView>(R.id.cooling_tv_check).text = "手机温度最佳"
                    findViewById<TextView>(R.id.cooling_tv_temp).visibility = View.INVISIBLE
                    timer?.cancel()
                    timerTask?.cancel()
                }
                else
                {
                    findViewById<TextView>(R.id.cooling_tv_check).text = "检测温度"
                    // battery temperature is reported in tenths of a degree
                    findViewById<TextView>(R.id.cooling_tv_temp).text = (temp / 10).toString() + "℃"
                    findViewById<TextView>(R.id.cooling_btn).visibility = View.VISIBLE
                    timer?.cancel()
                    timerTask?.cancel()
                }
            }
        }
    }

    /**
     * Fed from the timer thread; each message moves the spinner one step, so at 20 ms per tick one
     * full turn takes about 2 seconds.
     */
    private val handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == 0) {
                i_progress += 1
                if (i_progress == 100){
                    i_progress = 0
                }
                findViewById<CircleSeekBar>(R.id.seekbar_circle).curProcess = i_progress
            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cooling)
        findViewById<TextView>(R.id.cooling_btn).setOnClickListener {
            CoolingOperateActivity.startCoolingOperateActivity(this, temp)
        }

        timer = Timer()
        timerTask = object : TimerTask(){
            override fun run() {
                handler.sendEmptyMessage(0)
            }
        }
        // First tick fires at once, then every 20 ms on the Timer's own thread, which only posts
        // messages and never touches views.
        timer?.schedule(timerTask, 0, 20)

        for (str in ThermalInfoUtil.getThermalInfo())
        {
            Log.d("test", str)
        }

        monitorBatteryState()

    }

    private var receiver: BroadcastReceiver? = null

    private fun monitorBatteryState(){
        receiver = object : BroadcastReceiver(){
            override fun onReceive(context: Context?, intent: Intent) {
                val temp = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0)
                val msg = Message()
                msg.what = 0
                msg.obj = temp
                // Holding each reading for 3 seconds keeps the spinner visible at least that long;
                // ACTION_BATTERY_CHANGED is sticky, so one reading arrives right after
                // registration.
                handler_temp.sendMessageDelayed(msg, 3000)
            }
        }
        val batteryFilter = IntentFilter(Intent.ACTION_BATTERY_CHANGED)
        registerReceiver(receiver, batteryFilter)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops further ticks and battery broadcasts after the activity is gone.
        timer?.cancel()
        timerTask?.cancel()
        unregisterReceiver(receiver)
    }

    companion object {
        /**
         * The caller is not finished and stays on the back stack.
         */
        fun startCoolingActivity(activity: AppCompatActivity)
        {
            val intent = Intent(activity, CoolingActivity::class.java)
            activity.startActivity(intent)
        }
    }
}
