/*
 * Runs a timed drain routine that loops a sound, vibrates and counts a percentage up to 100 while
 * the user adjusts media volume. A Timer thread posts message 0 every 100 ms to the main-thread
 * handler, which bumps the percentage and, at 100, stops sound, vibration and timer and shows the
 * finish layout. The single button toggles between starting and pausing via nextAction. The
 * SeekBar mirrors the music stream volume both ways: dragging sets the volume, and a settings
 * observer pushes outside volume changes back into the bar.
 */
package com.example.clearupexpert.ui.clean

import android.content.Context
import android.content.Intent
import android.database.ContentObserver
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.os.Vibrator
import android.provider.Settings
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout

import com.example.clearupexpert.R
import com.example.clearupexpert.base.BaseActivity

import java.util.Timer
import java.util.TimerTask

class WaterCleanActivity:BaseActivity() {
    private lateinit var mediaPlayer: MediaPlayer
    private lateinit var vibrator: Vibrator
    private lateinit var audioManager: AudioManager
    /**
     * nextAction holds what the next button tap will do, so STATUS_START means a tap starts or
     * resumes a run.
     */
    private val STATUS_PAUSE = 1
    private val STATUS_START = 0
    var nextAction = STATUS_START
    /**
     * Each tick adds one percent, so a full run from 0 takes about 100 ticks × 100 ms = 10
     * seconds; pausing keeps the value so a resume continues from it.
     */
    var i_progress = 0
    var timerTask:TimerTask? = null
    var timer:Timer? = null
    /**
     * Used with repeat index 0: wait 0, vibrate 2000 ms, wait 0, vibrate 3000 ms, then repeat from
     * the start until cancel() is called.
     */
    var pattern: LongArray = longArrayOf(0, 2000, 0, 3000)
    /**
     * Built with the no-argument constructor while the activity is created, so it runs on the main
     * looper and may touch views posted from the Timer thread.
     */
    private val handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                0 -> {
                    i_progress++
                    findViewById<TextView>(R.id.water_clean_percent).text = "$i_progress%"
                    // Resetting i_progress to 0 and nextAction to STATUS_START makes the next tap
                    // begin a fresh run rather than resume.
                    if (i_progress == 100) {
                        nextAction = STATUS_START

                        findViewById<TextView>(R.id.water_clean_percent).visibility = View.GONE
                        findViewById<ConstraintLayout>(R.id.water_clean_seek_cl).visibility = View.GONE
                        findViewById<ConstraintLayout>(R.id.water_clean_finish_cl).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.water_clean_btn).text = "再次排水"

                        mediaPlayer.pause()
                        vibrator.cancel()
                        i_progress = 0
                        timer?.cancel()
                        timerTask?.cancel()
                    }
                }
            }
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_water_clean)
        findViewById<TextView>(R.id.title_black_tv).text = "手机排水"
        findViewById<ImageView>(R.id.title_black_iv).setOnClickListener {
            finish()
        }

        mediaPlayer = MediaPlayer.create(this, R.raw.clean)
        // Looping keeps the sound playing for the whole run; it stops only through pause() here or
        // release() in onDestroy.
        mediaPlayer.isLooping = true
        vibrator = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager

        // 获取系统当前音量
        val currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
        // 设置SeekBar的最大值为系统媒体音量的最大值
        findViewById<SeekBar>(R.id.water_clean_seekBar).max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        // 设置SeekBar的当前音量为系统媒体音量
        findViewById<SeekBar>(R.id.water_clean_seekBar).progress = currentVolume

        // SeekBar进度变化监听器
        findViewById<SeekBar>(R.id.water_clean_seekBar).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            // Also fires when the observer sets progress, which then writes the same volume back
            // to the stream.
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // 设置系统媒体音量为SeekBar的当前进度
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, AudioManager.FLAG_PLAY_SOUND)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }
        })
        registerVolumeChangeReceiver()

        findViewById<TextView>(R.id.water_clean_btn).setOnClickListener {
            if (nextAction == STATUS_START) {
                findViewById<TextView>(R.id.water_clean_percent).visibility = View.VISIBLE
                findViewById<ConstraintLayout>(R.id.water_clean_seek_cl).visibility = View.VISIBLE
                findViewById<ConstraintLayout>(R.id.water_clean_finish_cl).visibility = View.GONE
                mediaPlayer.start()
                vibrator.vibrate(pattern, 0)
                nextAction = STATUS_PAUSE
                findViewById<TextView>(R.id.water_clean_btn).text = "暂停排水"
                // A fresh Timer is made on every start because a cancelled Timer cannot schedule
                // again; the task runs at once, then every 100 ms.
                timer = Timer()
                timerTask = object : TimerTask() {
                    override fun run() {
                        handler.sendEmptyMessage(0)
                    }
                }
                timer?.schedule(timerTask, 0, 100)
                findViewById<TextView>(R.id.water_clean_percent).visibility = View.VISIBLE
            } else if (nextAction == STATUS_PAUSE) {
                // Pausing stops the ticks but leaves i_progress untouched.
                nextAction = STATUS_START
                findViewById<TextView>(R.id.water_clean_btn).text = "继续排水"
                mediaPlayer.pause()
                vibrator.cancel()
                timer?.cancel()
                timerTask?.cancel()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        timer?.cancel()
        timerTask?.cancel()
        // Drops ticks already queued by the Timer so none reach the views after destruction.
        handler.removeCallbacksAndMessages(null)
        vibrator.cancel()
        mediaPlayer.release()
        unregisterVolumeChangeReceiver()
    }
    private fun registerVolumeChangeReceiver() {
        mSettingsContentObserver = SettingsContentObserver(this, Handler())
        // With notifyForDescendants true the observer fires for changes under any system setting
        // URI, and onChange simply re-reads the music volume each time.
        contentResolver.registerContentObserver(Settings.System.CONTENT_URI, true, mSettingsContentObserver)
    }

    private fun unregisterVolumeChangeReceiver() {
        // Needs registerVolumeChangeReceiver to have run in onCreate, since the lateinit observer
        // is set there.
        contentResolver.unregisterContentObserver(mSettingsContentObserver)
    }
    private lateinit var mSettingsContentObserver: SettingsContentObserver
    inner class SettingsContentObserver(var context: Context, handler: Handler?) : ContentObserver(handler) {
        override fun deliverSelfNotifications(): Boolean {
            return super.deliverSelfNotifications()
        }

        /**
         * Reads the music stream volume fresh on every notification and copies it into the
         * SeekBar.
         */
        override fun onChange(selfChange: Boolean) {
            super.onChange(selfChange)
            val audioManager: AudioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
            val currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
            Log.d("test","音量："+currentVolume)
            findViewById<SeekBar>(R.id.water_clean_seekBar).progress = currentVolume
        }
    }
    companion object{
        /**
         * Starts this screen from any AppCompatActivity with a plain explicit Intent and no
         * extras.
         */
        fun startWaterCleanActivity(activity: AppCompatActivity){
            activity.startActivity(Intent(activity, WaterCleanActivity::class.java))
        }
    }
}
