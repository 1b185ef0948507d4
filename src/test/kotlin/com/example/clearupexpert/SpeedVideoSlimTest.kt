/*
 * These tests exercise the speed-up, short-video and slim screens against real files under
 * Api.PATH and packages installed in the shadow package manager. The STATUS preference switches
 * the speed-up screen to its finish-when-done path. Scanning and deleting run off the main thread,
 * so waitFor keeps idling the main looper until a condition holds, and it fails after ten seconds.
 * Several checks confirm which files are left untouched, not only which are removed.
 */
package com.example.clearupexpert

import android.Manifest
import android.app.Activity
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.text.format.Formatter
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.clearupexpert.base.Api
import com.example.clearupexpert.ui.clean.CleanActivity
import com.example.clearupexpert.ui.clean.CleanVideoActivity
import com.example.clearupexpert.ui.clean.SpeedUpActivity
import com.example.clearupexpert.util.SharedPreferencesUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowStatFs
import java.io.File
import java.io.RandomAccessFile

@RunWith(RobolectricTestRunner::class)
class SpeedVideoSlimTest {
    /**
     * A getter, so each use fetches the application of the current test.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    /**
     * Installs a package carrying only a name and a version. Here an app counts as installed by
     * package name alone.
     */
    private fun install(name: String) = shadowOf(app.packageManager).installPackage(
        PackageInfo().apply { packageName = name; versionName = "1.0"; applicationInfo = ApplicationInfo().apply { packageName = name } })

    @Test
    fun speedUpDeletesCachesAndCountsDown() {
        // without the storage permissions the row asks for them and opens nothing
        val (main, home) = launchMain(0)
        clickRow(home.requireView().findViewById(R.id.recyclerView_clean_one), 0)
        // The first intent is the permission request. The null check after it proves the tap
        // opened no screen as well.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(main).nextStartedActivity.action)
        assertNull(shadowOf(main).nextStartedActivity)
        assertTrue(Manifest.permission.READ_EXTERNAL_STORAGE in shadowOf(main).lastRequestedPermission.requestedPermissions)

        // status 1: the reward video plays and closes the screen when it completes
        SharedPreferencesUtil.setSTATUS(app, 1)
        val none = openFromHome(0)
        assertEquals("手机内存\n已达到最佳", none.text(R.id.speed_up_tv_size))
        // Runs the queued main-thread work; with STATUS 1 the screen must be finishing afterwards.
        idle()
        assertTrue(none.isFinishing)
        SharedPreferencesUtil.setSTATUS(app, 0)

        val cache = put("Android/data/com.foo.app/cache/x/a", 4096)
        // a listed video app's cache is not counted: 64 MB would show as MB figures
        File(Api.PATH, "Android/data/com.ss.android.ugc.aweme/cache").mkdirs()
        // setLength creates a 64 MB file (64 shl 20 = 67,108,864 bytes) without writing data. If
        // it were counted, the figures would be shown in MB.
        RandomAccessFile(File(Api.PATH, "Android/data/com.ss.android.ugc.aweme/cache/v"), "rw").use { it.setLength(64L shl 20) }
        val weishi = put("Android/data/com.tencent.weishi/cache/w", 4096)
        val speed = openFromHome(0)
        assertTrue(speed is SpeedUpActivity)
        assertFalse(cache.exists())
        // what was left out of the total is left on disk
        assertTrue(weishi.exists())
        val seen = mutableListOf<String>()
        // Records every text shown until the final message, so each step of the countdown is
        // checked, not just the last one.
        waitFor { seen += speed.text(R.id.speed_up_tv_size); seen.last() == "手机内存\n已达到最佳" }
        // Only the 4096-byte cache is counted, so no value may end in MB. The recorded list is the
        // failure message, to show the sequence.
        assertTrue(seen.toString(), seen.none { it.endsWith("MB") })
        assertEquals(View.INVISIBLE, speed.findViewById<View>(R.id.speed_up_tv_nc).visibility)
    }

    @Test
    fun shortVideoCleanDeletesTheInstalledVideoAppsCaches() {
        // No video app is installed here, so the list holds only the placeholder row and the
        // button reports nothing to clean.
        val empty = openFromHome(3)
        waitFor { empty.findViewById<RecyclerView>(R.id.clean_video_recycleview).adapter != null }
        assertEquals(listOf("暂无数据"), rows(empty.findViewById(R.id.clean_video_recycleview)))
        empty.findViewById<View>(R.id.clean_video_tv_btn).performClick()
        assertEquals("无需清理", empty.text(R.id.clean_video_tv_btn))

        // com.other.app is installed but does not count as a video app. xhs below has a cache but
        // is not installed. Both must be left alone.
        listOf("com.ss.android.ugc.aweme", "tv.danmaku.bili", "com.other.app").forEach(::install)
        val aweme = put("Android/data/com.ss.android.ugc.aweme/cache/a/b", 2048)
        val bili = put("Android/data/tv.danmaku.bili/cache/c", 1024)
        val other = put("Android/data/com.other.app/cache/d", 4096)
        val xhs = put("Android/data/com.xingin.xhs/cache/e", 4096)
        val video = openFromHome(3)
        val list = video.findViewById<RecyclerView>(R.id.clean_video_recycleview)
        fun size(n: Long) = Formatter.formatFileSize(video, n)
        // Only the installed video apps count: 2048 + 1024 = 3072 bytes, shown as "3KB". The two
        // 4096-byte files are left out.
        waitFor { video.text(R.id.clean_video_tv_cache) == "3KB" }
        // Sorting makes the check independent of the order in which rows are filled.
        assertEquals(listOf("com.ss.android.ugc.aweme ${size(2048)}", "tv.danmaku.bili ${size(1024)}"), rows(list).sorted())
        video.findViewById<View>(R.id.clean_video_tv_btn).performClick()
        waitFor { !aweme.exists() && !bili.exists() }
        assertTrue(other.exists() && xhs.exists())
        waitFor { video.text(R.id.clean_video_tv_btn) == "清理完成" }
        assertEquals("0", video.text(R.id.clean_video_tv_cache))
        // After cleaning, every row shows a size of 0.
        assertTrue(rows(list).all { it.endsWith(size(0)) })
    }

    @Test
    fun slimShowsStorageAndSizesAndOpensTheCleanScreens() {
        // The stats are 1000 blocks in total, 250 free and 250 available, with the shadow's
        // 4096-byte blocks. That gives 250×4096 left out of 1000×4096, and (1000 − 250) / 1000 =
        // 75% used.
        ShadowStatFs.registerStats(Api.PATH, 1000, 250, 250)
        // There is one file per tile, sized 1, 2, 3 and 4 KB, so each tile's size shows which
        // folder it reads.
        put("tencent/MobileQQ/head/_hd/h", 1024)
        put("tencent/MicroMsg/xlog/x", 2048)
        put("Android/data/com.smile.gifmaker/cache/a/b", 3072)
        put("xllive/.plugins/a.jpg", 4096)
        val (main, slim) = launchMain(1)
        val view = slim.requireView()
        fun size(n: Long) = Formatter.formatFileSize(main, n)
        assertEquals("手机空间还剩${size(250L * 4096)}(${size(1000L * 4096)})", view.findViewById<TextView>(R.id.slim_tv_size).text)
        assertEquals("手机已使用75%", view.findViewById<TextView>(R.id.slim_tv_percent).text)
        val tiles = view.findViewById<RecyclerView>(R.id.recyclerview_slim)
        assertEquals(listOf("QQ 1KB", "微信 2KB", "视频 3KB", "相册 4KB"), rows(tiles))

        clickRow(tiles, 0)
        val qq = shadowOf(main).nextStartedActivity
        assertEquals(CleanActivity::class.java.name, qq.component!!.className)
        // The default of -1 makes a missing type extra fail the check.
        assertEquals(CleanActivity.QQ, qq.getIntExtra("type", -1))
        clickRow(tiles, 2)
        assertEquals(CleanVideoActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        view.findViewById<View>(R.id.slim_tv_speedup).performClick()
        assertEquals(SpeedUpActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }
}
