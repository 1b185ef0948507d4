/*
 * Runs the cooling step. On start it kills the background packages of every other running process,
 * spins a fan image, and raises a progress bar by one every 100 ms from a timer thread. When the
 * bar reports 100, the fan stops and a battery receiver is registered. Each reading it delivers is
 * compared with the starting temperature passed in by CoolingActivity, and the drop is shown in
 * whole degrees. The starting value is saved for CoolingActivity's next comparison, and a close
 * button appears.
 */
package com.example.clearupexpert.ui.clean

import android.app.ActivityManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.Log
import android.view.View
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.example.clearupexpert.R
import com.example.clearupexpert.base.BaseActivity
import com.example.clearupexpert.util.AppUtils
import com.example.clearupexpert.util.SharedPreferencesUtil
import com.skydoves.progressview.ProgressView
import java.util.Timer
import java.util.TimerTask

class CoolingOperateActivity : BaseActivity() {

    private var timer: Timer? = null
    private var timerTask: TimerTask? = null
    /**
     * Kept as Float for ProgressView; adding 1.0F to small whole numbers is exact, so the equality
     * check against 100.0F is reached.
     */
    private var i_progress: Float = 0.0F
    /**
     * Starting temperature in tenths of a degree, taken from the intent extra.
     */
    private var mTemp: Int = 0

    private val handler_temp = object : Handler(){
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == 0)
            {
                val temp = msg.obj as Int
                // The drop is in whole degrees: a start of 400 and a reading of 352 give 48 / 10 =
                // 4. A reading at or above the start shows 1, and a drop under 10 tenths shows 0.
                val temp_low = if(mTemp <= temp){
                    1
                }
                else{
                    (mTemp - temp) / 10
                }
                // This saves the starting value, not the new reading, and CoolingActivity later
                // compares readings against it.
                SharedPreferencesUtil.setTemp(this@CoolingOperateActivity, mTemp)
                findViewById<TextView>(R.id.cooling_operate_tv_tip).text = "成功降温" + temp_low.toString() + "℃\n建议静置1-2分钟以达到最佳效果"
                findViewById<TextView>(R.id.cooling_operate_btn).visibility = View.VISIBLE
            }
        }
    }

    private val handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == 0) {
                i_progress += 1.0F
                // The 100th tick, about 10 seconds in, stops the timer; the assignment below still
                // pushes 100 to the progress listener.
                if (i_progress == 100.0F){
                    timer?.cancel()
                    timerTask?.cancel()
                }
                findViewById<ProgressView>(R.id.progressView).progress = i_progress
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The theme must be set before setContentView so the inflated views use it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && AppUtils.checkDeviceHasNavigationBar(this))
        {
            setTheme(R.style.ActivityTheme)
        }
        setContentView(R.layout.activity_cooling_operate)
        // The !! throws only when the intent has no extras at all; extras without the key yield 0.
        mTemp = intent.extras?.getInt("temp")!!

        var animation = AnimationUtils.loadAnimation(this,
            R.anim.rotate_anim
        )
        animation.interpolator = LinearInterpolator()
        findViewById<ImageView>(R.id.cooling_operate_fan).startAnimation(animation)
        findViewById<TextView>(R.id.cooling_operate_btn).setOnClickListener {
            finish()
        }

        // Runs synchronously on the main thread before the progress timer starts.
        CleaningOperation()

        timer = Timer()
        timerTask = object : TimerTask(){
            override fun run() {
                handler.sendEmptyMessage(0)
            }
        }
        timer?.schedule(timerTask, 0, 100)

        // Called on every progress change; only exactly 100 stops the fan and registers the
        // receiver, and the timer stops there, so this happens once.
        findViewById<ProgressView>(R.id.progressView).setOnProgressChangeListener {
            Log.d("test", it.toString())
            if (it == 100.0F)
            {
                findViewById<ImageView>(R.id.cooling_operate_fan).clearAnimation()
                monitorBatteryState()
            }
        }
    }

    private fun CleaningOperation(){
        val activityManager: ActivityManager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val appProcesses: List<ActivityManager.RunningAppProcessInfo>? = activityManager.runningAppProcesses;
        if (appProcesses != null) {
            for (info in appProcesses)
            {
                // The app's own process is skipped by name so it does not target itself.
                if(info.processName != "com.example.clearupexpert")
                {
                    val packageList: Array<String> = info.pkgList
                    for (pkgName in packageList)
                    {
                        activityManager.killBackgroundProcesses(pkgName)
                    }
                }
            }
        }
    }

    private var receiver: BroadcastReceiver? = null

    private fun monitorBatteryState(){
        receiver = object : BroadcastReceiver(){
            override fun onReceive(context: Context?, intent: Intent) {
                val temp = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0)
                val msg = Message()
                msg.what = 0
                msg.obj = temp
                // Sent with no delay, unlike CoolingActivity; the sticky broadcast gives an
                // immediate reading, and each later change rewrites the text.
                handler_temp.sendMessage(msg)
            }
        }
        val batteryFilter = IntentFilter(Intent.ACTION_BATTERY_CHANGED)
        registerReceiver(receiver, batteryFilter)
    }

    override fun onDestroy() {
        super.onDestroy()
        timer?.cancel()
        timerTask?.cancel()
        // The receiver exists only once the bar has reached 100.
        receiver?.let { unregisterReceiver(it) }
    }

    companion object {
        /**
         * Finishes the calling activity, so leaving this screen does not return to the check
         * screen.
         */
        fun startCoolingOperateActivity(activity: AppCompatActivity, temp: Int)
        {
            val intent = Intent(activity, CoolingOperateActivity::class.java)
            intent.putExtra("temp", temp)
            activity.startActivity(intent)
            activity.finish()
        }
    }
}
