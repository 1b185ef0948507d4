/*
 * Shows how much cache a fixed set of seven app packages hold on the device and lets the user
 * delete it. On create, getData walks the installed non-system packages on a worker thread. For
 * each matching app it sums the cache folder under Api.PATH through getFileSize, fills list_app
 * and the list view, and finally sets total_size and the size label on the main thread. The clean
 * button starts a Timer whose ticks go through handler to count the shown size down to zero, while
 * a second worker thread deletes the same cache folders. total_size and the timer fields are
 * shared by the click listener, handler and onDestroy, so a click only cleans after getData has
 * set total_size.
 */
package com.example.clearupexpert.ui.clean

import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elsalio.adapter.EmptyAdapter
import com.example.clearupexpert.R
import com.example.clearupexpert.adapter.SoftManagerAdapter
import com.example.clearupexpert.base.Api
import com.example.clearupexpert.base.BaseActivity
import com.example.clearupexpert.bean.AppInfo
import com.qq.e.ads.nativ.NativeExpressAD
import com.qq.e.ads.nativ.NativeExpressADView
import java.io.File
import java.text.DecimalFormat
import java.util.Timer
import java.util.TimerTask

class CleanVideoActivity : BaseActivity() {
    /**
     * Sum of every list_app size, added once at the end of getData. The click listener reads it to
     * decide whether to clean, and handler lowers it tick by tick while the countdown runs.
     */
    var total_size = 0L
    private var size_ks = 0L
    private var size_yk = 0L
    private var size_hs = 0L

    private var size_tx = 0L

    private var size_xhs = 0L

    private var size_ws = 0L

    private var size_dy = 0L

    private var size_mp = 0L

    private var size_aqy = 0L

    private var size_xm =  0L

    private var size_bl =  0L

    private var size_douyu = 0L

    companion object {
        /**
         * Opens this screen with an explicit intent that carries no extras.
         */
        fun startCleanVideoActivity(activity: AppCompatActivity) {
            activity.startActivity(Intent(activity, CleanVideoActivity::class.java))
        }
    }

    /**
     * Both stay null until the first click made while total_size is above zero. After that the
     * click listener, the handler's finishing branch and onDestroy all cancel or test them.
     */
    var timer: Timer? = null
    var timerTask: TimerTask? = null
    // Counts the displayed cache size down on each timer tick until it reaches zero
    val handler = object : Handler() {
        // Only message 0 is handled. While the size is at or above 1 KB, each tick subtracts 2 MB,
        // and the same step applies in the GB range. For example, 5242880 bytes becomes 3145728,
        // then 1048576, then -1048576. At that point the next tick takes the else branch, stops
        // the timer and shows "0". At 10 ms per tick, 1 GB (1073741824 bytes) takes 512 ticks,
        // about five seconds.
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == 0) {
                if (total_size > 0) {
                    if (total_size / (1024 * 1024 * 1024) >= 1) {
                        total_size -= 1024 * 1024 * 2
                    } else if (total_size / (1024 * 1024) >= 1) {
                        total_size -= 1024 * 1024 * 2
                    } else if (total_size / 1024 >= 1) {
                        total_size -= 1024 * 2
                    } else {
                        total_size -= 2
                    }
                    // A value that went negative on this tick is shown as "0" by formatSize,
                    // because every size test fails for it.
                    findViewById<TextView>(R.id.clean_video_tv_cache).text = formatSize(total_size)
                } else {
                    // Cancelling the Timer stops further ticks, so this finishing branch runs once
                    // per countdown.
                    if (timer != null) {
                        timer!!.cancel()
                    }
                    if (timerTask != null) {
                        timerTask!!.cancel()
                    }
                    findViewById<TextView>(R.id.clean_video_tv_btn).text = "清理完成"
                    findViewById<TextView>(R.id.clean_video_tv_cache).text = "0"
                }
            }
        }
    }
    /**
     * Scratch total that getFileSize adds into. It is written only from getData's worker thread,
     * one app at a time.
     */
    var cacheSize = 0L
    /**
     * Adds into cacheSize instead of returning a value, so callers must reset cacheSize to 0
     * before each app. A directory whose listFiles() returns null (unreadable) adds nothing.
     */
    fun getFileSize(f: File) {
        if (f.isFile) {
            cacheSize += f.length()
        } else if (f.isDirectory) {
            val files = f.listFiles()
            if (files != null) {
                for (file in files) {
                    getFileSize(file)
                }
            }
        }
    }

    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_clean_video)
        // The back arrow closes the screen.
        findViewById<ImageView>(R.id.clean_video_iv_back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                finish()
            }
        })

        findViewById<TextView>(R.id.clean_video_tv_title).text = "短视频清理"

        // getData returns at once and fills total_size later. Until its last step has run, a click
        // finds total_size at 0 and takes the else branch.
        getData()
        findViewById<TextView>(R.id.clean_video_tv_btn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (total_size > 0) {
                    // The null check keeps repeated clicks from scheduling a second timer. The
                    // deletion below still starts again on every click while total_size is above
                    // zero.
                    if (timer == null) {
                        timer = Timer()
                        // The task runs on the Timer's own thread, so it only posts message 0.
                        // handler was built on the main thread, so the view updates happen there.
                        timerTask = object : TimerTask() {
                            override fun run() {
                                handler.sendEmptyMessage(0)
                            }
                        }

                        if (timer != null) {
                            // There is no delay before the first tick, and later ticks come every
                            // 10 ms.
                            timer!!.schedule(timerTask, 0, 10)
                        }
                    }
                    // Deletion runs on a worker thread, so the click returns at once. The package
                    // filter matches getData: only non-system packages other than this app.
                    val pm: PackageManager = getPackageManager()
                    val installedPackages = pm.getInstalledPackages(0)
                    Thread {
                        for (`package` in installedPackages) {
                            if ((`package`.applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM) == 0) {
                                if (`package`.packageName != packageName) {
                                    val packageName = `package`.packageName
                                    // Skipping a null name keeps the string match below from
                                    // running on it.
                                    if (packageName == null) {
                                        continue
                                    }
                                    // These are the same seven package names that getData sizes.
                                    // Every other package is passed over, and a cache folder that
                                    // does not exist is left alone.
                                    when (packageName) {
                                        "tv.danmaku.bili" -> File(Api.PATH + "/Android/data/tv.danmaku.bili/cache").let {
                                            if (it.exists()) {
                                                deleteDirectory(it)
                                            }
                                        }
                                        "com.smile.gifmaker" -> File(Api.PATH + "/Android/data/com.smile.gifmaker/cache").let {
                                            if (it.exists()) {
                                                deleteDirectory(it)
                                            }
                                        }
                                        "com.ss.android.ugc.aweme" -> File(Api.PATH + "/Android/data/com.ss.android.ugc.aweme/cache").let {
                                            if (it.exists()) {
                                                deleteDirectory(it)
                                            }
                                        }
                                        "com.tencent.weishi" -> File(Api.PATH + "/Android/data/com.tencent.weishi/cache").let {
                                            if (it.exists()) {
                                                deleteDirectory(it)
                                            }
                                        }
                                        "com.xingin.xhs" -> File(Api.PATH + "/Android/data/com.xingin.xhs/cache").let {
                                            if (it.exists()) {
                                                deleteDirectory(it)
                                            }
                                        }
                                        "com.yixia.videoeditor" -> File(Api.PATH + "/Android/data/com.yixia.videoeditor/cache").let {
                                            if (it.exists()) {
                                                deleteDirectory(it)
                                            }
                                        }
                                        "com.ss.android.ugc.live" -> File(Api.PATH + "/Android/data/com.ss.android.ugc.live/cache").let {
                                            if (it.exists()) {
                                                deleteDirectory(it)
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }.start()
                    // Sizes are zeroed without checking whether any delete succeeded. The adapter
                    // holds list_app's AppInfo objects, so notifying the range redraws each row as 0.
                    for (info in list_app) {
                        info.size = 0
                    }
                    findViewById<RecyclerView>(R.id.clean_video_recycleview).adapter?.notifyItemRangeChanged(
                        0,
                        list_app.size
                    )
                } else {
                    // Reached when the scan found nothing to clean, when the countdown has already
                    // hit zero or below, or when getData has not yet finished.
                    findViewById<TextView>(R.id.clean_video_tv_btn).text = "无需清理"
                }
            }
        })
    }

    /**
     * Cancelling here keeps the Timer thread from posting ticks to handler after the screen is
     * gone.
     */
    override fun onDestroy() {
        super.onDestroy()

        if (timer != null) {
            timer!!.cancel()
        }
        if (timerTask != null) {
            timerTask!!.cancel()
        }
    }

    /**
     * Integer division drops the remainder before formatting, so 1572864 bytes gives 1 MB rather
     * than 1.5. Only the byte case puts a space before the unit. Zero and negative sizes give "0".
     */
    fun formatSize(size: Long): String {
        var str = ""
        val decimalFormat = DecimalFormat("0")
        if (size / (1024 * 1024 * 1024) >= 1) {
            str = decimalFormat.format(size / (1024L * 1024 * 1024)) + "GB"
        } else if (size / (1024 * 1024) >= 1) {
            str = decimalFormat.format(size / (1024 * 1024)) + "MB"
        } else if (size / 1024 >= 1) {
            str = decimalFormat.format(size / 1024) + "KB"
        } else if (size >= 1) {
            str = "$size B"
        } else {
            str = "0"
        }
        return str
    }

    /**
     * Walks the tree depth first and calls delete only on regular files. Directories are visited
     * but not removed, so the folder structure stays in place. A directory whose listFiles returns
     * null is skipped.
     */
    fun deleteDirectory(deletePath: File) {
        if (deletePath.isFile) {
            deletePath.delete()
        } else if (deletePath.isDirectory) {
            val files = deletePath.listFiles()
            if (files != null) {
                for (file in files) {
                    deleteDirectory(file)
                }
            }
        }
    }

    private var mADManager: NativeExpressAD? = null
    private var mIsLoading = true

    /**
     * Must run once per screen, because total_size is added to at the end rather than assigned.
     */
    private fun getData(){
        val pm: PackageManager = getPackageManager()
        val installedPackages = pm.getInstalledPackages(0)
        // The cache trees are sized on a worker thread; the views are set on the main thread.
        Thread {
            for (`package` in installedPackages) {
                if ((`package`.applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM) == 0) {
                    if (`package`.packageName != packageName) {
                        // Label and icon are loaded on this worker thread. They are only read
                        // later by the adapter on the main thread.
                        val app_name = `package`.applicationInfo.loadLabel(pm).toString()
                        val packageName = `package`.packageName
                        val versionName = `package`.versionName
                        val versionCode = `package`.versionCode
                        val icon: Drawable = `package`.applicationInfo.loadIcon(pm)
                        // The size starts at 0 and is set only if one of the branches below
                        // matches this package.
                        val info = AppInfo(app_name, packageName, versionName, versionCode, icon, false, 0)
                        Log.d("test","===================")
                        Log.d("test",app_name)
                        Log.d("test",packageName)
                        // cacheSize is reset inside each branch, so a package that matches no branch
                        // leaves the running total untouched.
                        when (info.packageName) {
                            "com.ss.android.ugc.live" -> {
                                // listFiles returns null when the cache folder is missing or
                                // unreadable. The app is still added to list_app, with size 0.
                                var files = File(Api.PATH + "/Android/data/com.ss.android.ugc.live/cache").listFiles()
                                cacheSize = 0L
                                if (files != null) {
                                    for (i in files) {
                                        getFileSize(i)
                                    }
                                }
                                info.size = cacheSize
                                list_app.add(info)
                            }
                            "com.yixia.videoeditor" -> {
                                var files = File(Api.PATH + "/Android/data/com.yixia.videoeditor/cache").listFiles()
                                cacheSize = 0L
                                if (files != null) {
                                    for (i in files) {
                                        getFileSize(i)
                                    }
                                }
                                info.size = cacheSize
                                list_app.add(info)
                            }
                            "com.xingin.xhs" -> {
                                var files = File(Api.PATH + "/Android/data/com.xingin.xhs/cache").listFiles()
                                cacheSize = 0L
                                if (files != null) {
                                    for (i in files) {
                                        getFileSize(i)
                                    }
                                }
                                info.size = cacheSize
                                list_app.add(info)
                            }
                            "com.tencent.weishi" -> {
                                var files = File(Api.PATH + "/Android/data/com.tencent.weishi/cache").listFiles()
                                cacheSize = 0L
                                if (files != null) {
                                    for (i in files) {
                                        getFileSize(i)
                                    }
                                }
                                info.size = cacheSize
                                list_app.add(info)
                            }
                            "com.ss.android.ugc.aweme" -> {
                                var files = File(Api.PATH + "/Android/data/com.ss.android.ugc.aweme/cache").listFiles()
                                cacheSize = 0L
                                if (files != null) {
                                    for (i in files) {
                                        getFileSize(i)
                                    }
                                }
                                info.size = cacheSize
                                list_app.add(info)
                            }
                            "com.smile.gifmaker" -> {
                                var files = File(Api.PATH + "/Android/data/com.smile.gifmaker/cache").listFiles()
                                cacheSize = 0L
                                if (files != null) {
                                    for (i in files) {
                                        getFileSize(i)
                                    }
                                }
                                info.size = cacheSize
                                list_app.add(info)
                            }
                            "tv.danmaku.bili" -> {
                                var files = File(Api.PATH + "/Android/data/tv.danmaku.bili/cache").listFiles()
                                cacheSize = 0L
                                if (files != null) {
                                    for (i in files) {
                                        getFileSize(i)
                                    }
                                }
                                info.size = cacheSize
                                list_app.add(info)
                            }
                        }
                        // This runs for every non-system package, not only matched ones, so the
                        // adapter is rebuilt many times, each over a copy of list_app as it stands.
                        // The one set last holds the final list.
                        val shown = ArrayList(list_app)
                        // Adapter and layout manager must be set on the main thread. The copy made
                        // above is what each new adapter holds.
                        runOnUiThread {
                            findViewById<RecyclerView>(R.id.clean_video_recycleview).adapter = SoftManagerAdapter(this, shown, 0)
                            findViewById<RecyclerView>(R.id.clean_video_recycleview).layoutManager = LinearLayoutManager(this)
                        }
                    }
                }
            }

            // Runs after the loop ends, so list_app is complete here. With no matched apps, a
            // placeholder adapter with one empty entry fills the list. Otherwise the adapter set
            // last in the loop already shows the apps, and only the total is computed.
            runOnUiThread {
                if (list_app.isEmpty()) {
                    findViewById<RecyclerView>(R.id.clean_video_recycleview).adapter = EmptyAdapter(this, listOf(""))
                    findViewById<RecyclerView>(R.id.clean_video_recycleview).layoutManager = LinearLayoutManager(this)
                } else{
                    for (info in list_app){
                        // For example, two apps with 3 MB and 1.5 MB of cache give 4.5 MB in
                        // bytes, which formatSize shows as 4MB.
                        total_size += info.size
                    }
                    findViewById<TextView>(R.id.clean_video_tv_cache).text = formatSize(total_size)
                }
            }
        }.start()
    }

    /**
     * Filled only by getData's worker thread. The click listener later zeroes its sizes in place.
     */
    val list_app = ArrayList<AppInfo>()
    private var list_view = ArrayList<NativeExpressADView>()

}
