/*
 * Measures and clears app cache folders under Api.PATH/Android/data, then animates a shrinking
 * size and may play a rewarded video ad. onCreate first sums the files in each accepted folder's
 * cache subfolder into cacheSize, then deletes them, with shouldClean picking the same folders in
 * both passes. A Timer posts message 0 every 10 ms to handler, which lowers cacheSize and redraws
 * it until it reaches zero. Ads load only when the stored status is 1; onADLoad shows the video
 * and onVideoComplete closes the screen.
 */
package com.example.clearupexpert.ui.clean

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.Log
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.example.clearupexpert.R
import com.example.clearupexpert.base.Api
import com.example.clearupexpert.base.BaseActivity
import com.example.clearupexpert.util.SharedPreferencesUtil
import com.qq.e.ads.rewardvideo.RewardVideoAD
import com.qq.e.ads.rewardvideo.RewardVideoADListener
import com.qq.e.comm.util.AdError

import java.io.File
import java.text.DecimalFormat
import java.util.Locale
import java.util.Timer
import java.util.TimerTask

class SpeedUpActivity : BaseActivity(), RewardVideoADListener {
    private var rewardVideoAD: RewardVideoAD? = null
    private var timer: Timer? = null
    private var timerTask: TimerTask? = null
    /**
     * Filled in bytes by getFileSize during onCreate, then counted down to zero by handler for
     * display.
     */
    var cacheSize: Long = 0
    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_speed_up)
        rewardVideoAD = RewardVideoAD(this, Api.AD_VIDEO_ID, this, true)
        // listFiles returns null when the folder is missing or cannot be read; then nothing is
        // counted and cacheSize stays 0.
        val listFiles = File(Api.PATH + "/Android/data").listFiles()
        // Sum up the cache size of every app except the listed video apps
        if (listFiles != null) {
            val count = listFiles.size
            for (index in 0 until count) {
                val file = listFiles[index]
                // Only the folders that shouldClean accepts are counted.
                if (shouldClean(file)) {
                    val fileCache = File(file.absolutePath + "/cache")
                    if (fileCache.exists()) {
                        val listFileCache = fileCache.listFiles()
                        if (listFileCache != null) {
                            val cacheCount = listFileCache.size
                            for (cacheIndex in 0 until cacheCount) {
                                val file1 = listFileCache[cacheIndex]
                                getFileSize(file1)
                            }
                        }
                    }
                }
            }
        }
        // Zero means no accepted cache folder held any file bytes, so the optimal-memory text is
        // shown straight away instead of the count-down.
        if (cacheSize > 0) {
            if (timer == null) {
                timer = Timer()
                timerTask = object : TimerTask() {
                    override fun run() {
                        handler.sendEmptyMessage(0)
                    }
                }
                // The task runs at once and then every 10 ms on the timer's own thread, so it only
                // sends a message and leaves view changes to handler on the main thread.
                timer!!.schedule(timerTask, 0, 10)
            }
            // The size was already summed above, so deleting here does not change the number being
            // animated, and queued timer messages are handled only after onCreate returns.
            val listFiles1 = File(Api.PATH + "/Android/data").listFiles()
            if (listFiles1 != null) {
                val count = listFiles1.size
                for (index in 0 until count) {
                    val file = listFiles1[index]
                    // The same folders as were counted above: the video apps' caches stay.
                    if (shouldClean(file)) {
                        val fileCache = File(file.absolutePath + "/cache")
                        if (fileCache.exists()) {
                            deleteDirectory(fileCache)
                        }
                    }
                }
            }
            // The same check appears in both branches: the ad is loaded only when the stored
            // status is 1, whatever the cache size.
            if (SharedPreferencesUtil.getSTATUS(this) == 1) {
                rewardVideoAD?.loadAD()
            }
        } else {
            findViewById<TextView>(R.id.speed_up_tv_unit).visibility = View.INVISIBLE
            findViewById<TextView>(R.id.speed_up_tv_size).text = "手机内存\n已达到最佳"
            findViewById<TextView>(R.id.speed_up_tv_nc).visibility = View.INVISIBLE
            if (SharedPreferencesUtil.getSTATUS(this) == 1) {
                rewardVideoAD?.loadAD()
            }
        }
    }

    /**
     * Only folder names containing "com" and not in this list of video apps are counted and
     * cleaned.
     */
    private fun shouldClean(file: File) =
        file.name.contains("com") && file.name != "com.ss.android.ugc.aweme" && file.name != "com.tencent.weishi" && file.name != "com.smile.gifmaker" && file.name != "tv.danmaku.bili" && file.name != "com.ss.android.ugc.live" && file.name != "com.yixia.videoeditor" && file.name != "com.youku.phone" && file.name != "com.qiyi.video" && file.name != "com.tencent.qqlive" && file.name != "air.tv.douyu.android" && file.name != "com.panda.videoliveplatform"

    /**
     * Walks dir depth first and calls delete on each regular file it meets. The results of delete
     * are not checked, and folders that cannot be listed are skipped.
     */
    private fun deleteDirectory(dir: File) {
        if (dir.isFile()) {
            dir.delete();
        } else {
            val files = dir.listFiles()
            if (files != null) {
                for (file in files) {
                    deleteDirectory(file);
                }
            }
        }
    }

    /**
     * The Handler is built while the activity is constructed on the main thread, so the
     * no-argument Handler binds to the main looper and handleMessage may touch views.
     */
    private val handler: Handler = object : Handler() {
        @SuppressLint("SetTextI18n")
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == 0) {
                if (cacheSize <= 0) {
                    timer?.cancel()
                    timerTask?.cancel()
                    findViewById<TextView>(R.id.speed_up_tv_unit).visibility = View.INVISIBLE
                    findViewById<TextView>(R.id.speed_up_tv_size).text = "手机内存\n已达到最佳"
                    findViewById<TextView>(R.id.speed_up_tv_nc).visibility = View.INVISIBLE
                } else {
                    // Count the displayed size down step by step
                    if (cacheSize / (1024 * 1024 * 1024) >= 1) {
                        cacheSize -= 1024 * 1024 * 2
                    } else if (cacheSize / (1024 * 1024) >= 1) {
                        cacheSize -= 1024 * 1024 * 2
                    } else if (cacheSize / 1024 >= 1) {
                        cacheSize -= 1024 * 2
                    } else {
                        cacheSize -= 2
                    }
                    findViewById<TextView>(R.id.speed_up_tv_size).text = formatSize(maxOf(cacheSize, 0))
                }
            }
        }
    }

    /**
     * Cancelling here stops the timer thread from posting to handler after the screen is gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        timer?.cancel()
        timerTask?.cancel()
    }

    /**
     * Integer division picks the largest unit with a whole count and drops the rest, so 1500 bytes
     * gives 1KB and 1.9 MiB gives 1MB. Under 1 KiB, the byte count is printed with a space before
     * B.
     */
    private fun formatSize(size: Long): String {
        val format = DecimalFormat("0")
        return if (size / (1024 * 1024 * 1024) >= 1) {
            format.format(size / (1024 * 1024 * 1024)) + "GB"
        } else {
            if (size / (1024 * 1024) >= 1) {
                format.format(size / (1024 * 1024)) + "MB"
            } else {
                if (size / 1024 >= 1) {
                    format.format(size / 1024) + "KB"
                } else size.toString() + " B"
            }
        }
    }

    /**
     * Adds the length of every file below f into cacheSize; null listings are skipped.
     */
    fun getFileSize(f: File) {
        if (f.isFile()) {
            cacheSize += f.length()
        } else {
            val files = f.listFiles()
            if (files != null) {
                for (file in files) {
                    getFileSize(file)
                }
            }
        }
    }

    companion object {
        fun startSpeedUpActivity(activity: AppCompatActivity) {
            activity.startActivity(Intent(activity, SpeedUpActivity::class.java))
        }
    }

    override fun onADLoad() {
        Log.d("test", "onADLoad")
        // Shows the video as soon as the ad reports it has loaded, without waiting for
        // onVideoCached.
        rewardVideoAD!!.showAD(this)
    }

    override fun onVideoCached() {
        Log.d("test", "onVideoCached")
    }

    override fun onADShow() {
        Log.d("test", "onADShow")
    }

    override fun onADExpose() {
        Log.d("test", "onADExpose")
    }

    override fun onReward() {
        Log.d("test", "onReward")
    }

    override fun onADClick() {
        Log.d("test", "onADClick")
    }

    override fun onVideoComplete() {
        Log.d("test", "onVideoComplete")
        // Finishing here closes the cleaning screen once the reward video has played through.
        finish()
    }

    override fun onADClose() {
        Log.d("test", "test")
    }

    override fun onError(adError: AdError) {
        Log.d("test", "onError, adError=" + String.format(Locale.getDefault(), "onError, error code: %d, error msg: %s",
            adError.errorCode,
            adError.errorMsg))
    }
}
