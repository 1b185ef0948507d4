/*
 * Runs a countdown of a byte total passed in by the screen that starts it, lowering the total on a
 * 10 ms timer and showing it in readable units. startCleanOperateActivity passes the total as the
 * "result" extra. onCreate reads it and, when it is positive, starts a Timer whose task posts
 * message 0 to the handler. The handler runs on the main thread: each tick it lowers remainingSize
 * and redraws the size view, and once nothing is left it cancels the timer and shows the done
 * view.
 */
package com.example.clearupexpert.ui.clean

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.example.clearupexpert.R
import com.example.clearupexpert.base.BaseActivity
import java.text.DecimalFormat
import java.util.Timer
import java.util.TimerTask

class CleanOperateActivity : BaseActivity() {
    private var timer: Timer? = null
    private var timerTask: TimerTask? = null
    var remainingSize = 0L
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_clean_operate)
        intent?.extras?.getLong("result").apply {
            // With no extras bundle the chain is null and this throws; a missing key reads as 0,
            // which takes the no-cleanup branch.
            remainingSize = this ?: throw NullPointerException()
            if (remainingSize > 0) {
                // The timer is created only if none exists yet, so only one ticker runs.
                timer ?: run {
                    timer = Timer()
                    timerTask = object : TimerTask() {
                        override fun run() {
                            handler.sendEmptyMessage(0)//在Handler中处理消息
                        }
                    }
                    timer?.schedule(timerTask, 0, 10)//10ms
                }
            } else {
                // A total of zero or less skips the countdown and shows the done view with a
                // no-cleanup message.
                findViewById<TextView>(R.id.clean_operate_tv_done).let {
                    it.visibility = View.VISIBLE
                    it.text = "无需清理"
                }
            }
        }
    }
    // Counts the remaining size down on each timer tick until it reaches zero
    private val handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == 0) {
                // This check runs before any subtraction, so the tick that takes the value below
                // zero is followed by one more tick that stops the timer.
                if (remainingSize <= 0) {
                    timer?.cancel()
                    timerTask?.cancel()
                    findViewById<TextView>(R.id.clean_operate_tv_done).let {
                        it.visibility = View.VISIBLE
                    }
                    findViewById<TextView>(R.id.clean_operate_tv_size).setText("0")
                } else {
                    // Each tick subtracts 2 MB when at least 1 MB remains, 2 KB when at least 1 KB
                    // remains, else 2 bytes. For example, 5,242,880 goes to 3,145,728, then
                    // 1,048,576, then below zero, shown as 0 B, and the next tick shows "0".
                    if(remainingSize/1024/1024/1024>=1){
                        remainingSize -= 2048 * 1024
                    }else if(remainingSize/1024/1024>=1){
                        remainingSize -= 2048 * 1024
                    }else if(remainingSize/1024>=1){
                        remainingSize -= 2048
                    }else{
                        remainingSize -=2
                    }
                    findViewById<TextView>(R.id.clean_operate_tv_size).setText(formatSize(maxOf(remainingSize, 0)))
                }
            }
        }
    }

    companion object {
        /**
         * The total goes under the "result" key that onCreate reads, and finishing the caller
         * keeps back navigation from returning to it.
         */
        fun startCleanOperateActivity(activity: AppCompatActivity, totalsize: Long) {
            val intent = Intent(activity, CleanOperateActivity::class.java)
            intent.putExtra("result", totalsize)
            activity.startActivity(intent)
            activity.finish()
        }
    }

    /**
     * Integer division truncates to the largest unit that reaches at least 1, so 1,572,864 gives
     * "1MB" and 500 gives "500 B".
     */
    private fun formatSize(size: Long): String {
        val df = DecimalFormat("0")
        if (size / 1024 / 1024 / 1024 >= 1) {
            return df.format(size / 1024 / 1024 / 1024) + "GB"
        } else if (size / 1024 / 1024 >= 1) {
            return df.format(size / 1024 / 1024) + "MB"
        } else if (size / 1024 >= 1) {
            return df.format(size / 1024) + "KB"
        } else {
            return "$size B"
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling here stops new ticks from being posted once the screen is destroyed.
        timer?.cancel()
        timerTask?.cancel()
    }
}
