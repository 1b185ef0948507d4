/*
 * Robolectric tests for the tools in the home tab's second list and for the mine tab's settings
 * screens. Fake device state is fed in first: sticky battery broadcasts, shadow packages and
 * running processes, and a shadow media source and volume. Each test then opens a screen through
 * real taps and checks its texts and the system calls it makes. For screens that listen for
 * battery updates, the tests also check that closing them unregisters every receiver.
 */
package com.example.clearupexpert

import android.Manifest.permission.*
import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.media.AudioManager
import android.net.Uri
import android.os.BatteryManager.*
import android.os.Looper
import android.os.Vibrator
import android.view.View
import android.widget.SeekBar
import android.widget.Switch
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.clearupexpert.adapter.AppInfoAdapter
import com.example.clearupexpert.ui.clean.*
import com.example.clearupexpert.ui.mine.PermissionActivity
import com.example.clearupexpert.ui.mine.SettingActivity
import com.example.clearupexpert.ui.mine.WhiteListActivity
import com.skydoves.progressview.ProgressView
import eo.view.batterymeter.BatteryMeterView
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class DeviceToolsTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    /**
     * Sends a sticky battery-changed intent, so a receiver registered later still gets it at once.
     * Temperature is in tenths of a degree, and the defaults give 45 of 50, that is 90%, charging
     * and good health.
     */
    private fun battery(temp: Int, level: Int = 45, scale: Int = 50, status: Int = BATTERY_STATUS_CHARGING, health: Int = BATTERY_HEALTH_GOOD) =
        app.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(EXTRA_LEVEL, level)
            .putExtra(EXTRA_SCALE, scale).putExtra(EXTRA_STATUS, status).putExtra(EXTRA_HEALTH, health)
            .putExtra(EXTRA_TEMPERATURE, temp).putExtra(EXTRA_VOLTAGE, 3870))

    /**
     * Installs a shadow package with the given label and version; FLAG_SYSTEM in flags marks a
     * system app.
     */
    private fun install(pkg: String, label: String, version: String, flags: Int = 0) =
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = pkg; versionName = version
            applicationInfo = ApplicationInfo().apply { packageName = pkg; nonLocalizedLabel = label; this.flags = flags }
        })

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    /**
     * Advances the main looper's clock three seconds, running any delayed work due by then.
     */
    private fun wait3s() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))

    /** Lays out [list] and gives the texts of its rows. */
    private fun rows(list: RecyclerView): List<List<String>> {
        // Unlike the row helper of the clean tests, this reads every adapter position through its
        // holder under an 8000-pixel height cap, and fails at !! if a row was not laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1080, list.measuredHeight)
        return (0 until list.adapter!!.itemCount).map { texts(list.findViewHolderForAdapterPosition(it)!!.itemView) }
    }

    private fun openTool(row: Int): Activity {
        // The row index picks the tool through CleanAdapterTwo's position switch.
        val (main, home) = launchMain()
        clickRow(home.requireView().findViewById(R.id.recyclerView_clean_two), row)
        return next(main)
    }

    private fun proc(name: String, vararg pkgs: String) =
        ActivityManager.RunningAppProcessInfo().apply { processName = name; pkgList = arrayOf(*pkgs) }

    @Test
    fun coolingShowsTheTemperatureKillsTheOthersAndShowsTheDrop() {
        // Before the three-second wait the button is hidden; after it, 385 tenths shows as 38℃.
        battery(385)
        val am = shadowOf(app.getSystemService(ActivityManager::class.java))
        // One foreign process with two packages, plus this app's own process.
        am.setProcesses(listOf(proc("com.other", "com.other", "com.other.b"), proc(app.packageName, app.packageName)))
        val cooling = openTool(0) as CoolingActivity
        assertEquals(View.GONE, cooling.findViewById<View>(R.id.cooling_btn).visibility)
        wait3s()
        assertEquals("38℃", cooling.text(R.id.cooling_tv_temp))
        cooling.findViewById<View>(R.id.cooling_btn).performClick()
        val operate = next<CoolingOperateActivity>(cooling)
        assertTrue(cooling.isFinishing)
        // The shadow keeps only the last package passed to killBackgroundProcesses: com.other.b,
        // the foreign process's second package.
        assertEquals("com.other.b", am.backgroundPackage)
        // 36.2℃ after the earlier 38.5 shows as a 2℃ drop, 38 − 36.
        battery(362)
        waitFor(25) { operate.findViewById<View>(R.id.cooling_operate_btn).visibility == View.VISIBLE }
        assertEquals(100f, operate.findViewById<ProgressView>(R.id.progressView).progress)
        assertTrue(operate.text(R.id.cooling_operate_tv_tip).startsWith("成功降温2℃"))

        battery(385)
        // Counts receivers before a fresh screen's whole life, so the later equality shows the
        // screen unregistered what it registered.
        val receivers = shadowOf(app).registeredReceivers.size
        val again = Robolectric.buildActivity(CoolingActivity::class.java).setup()
        wait3s()
        // A fresh cooling screen at the same 38℃, opened after the cooling above, is expected to
        // read 手机温度最佳 and hide the button.
        assertEquals("手机温度最佳", again.get().text(R.id.cooling_tv_check))
        assertEquals(View.GONE, again.get().findViewById<View>(R.id.cooling_btn).visibility)
        again.pause().stop().destroy()
        assertEquals(receivers, shadowOf(app).registeredReceivers.size)
    }

    @Test
    fun coolingARiseShowsOneDegree() {
        // The current reading is 32℃ from 320 while the temp extra is 300; forcing the progress
        // bar to 100 still yields a 1℃ tip.
        battery(320)
        val receivers = shadowOf(app).registeredReceivers.size
        val controller = Robolectric.buildActivity(CoolingOperateActivity::class.java,
            Intent(app, CoolingOperateActivity::class.java).putExtra("temp", 300)).setup()
        val operate = controller.get()
        operate.findViewById<ProgressView>(R.id.progressView).progress = 100f
        idle()
        assertTrue(operate.text(R.id.cooling_operate_tv_tip).startsWith("成功降温1℃"))
        controller.pause().stop().destroy()
        assertEquals(receivers, shadowOf(app).registeredReceivers.size)
    }

    @Test
    fun waterEjectRunsPausesResumesAndFinishes() {
        // Registers a 1000 ms clip for the raw clean resource so the shadow player can prepare it,
        // and keeps the shadow of each created player.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app,
            Uri.parse("android.resource://${app.packageName}/${R.raw.clean}")), ShadowMediaPlayer.MediaInfo(1000, 0))
        var player: ShadowMediaPlayer? = null
        ShadowMediaPlayer.setCreateListener { _, shadow -> player = shadow }
        val audio = app.getSystemService(AudioManager::class.java)
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 4, 0)
        val vibrator = shadowOf(app.getSystemService(Vibrator::class.java))
        val water = openTool(1) as WaterCleanActivity
        val seek = water.findViewById<SeekBar>(R.id.water_clean_seekBar)
        // The seek bar spans the music stream's range and starts at the current volume, 4; moving
        // it to 7 sets the stream to 7.
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), seek.max)
        assertEquals(4, seek.progress)
        seek.progress = 7
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC))

        val btn = water.findViewById<TextView>(R.id.water_clean_btn)
        btn.performClick()
        assertEquals("暂停排水", btn.text.toString())
        assertEquals(ShadowMediaPlayer.State.STARTED, player!!.state)
        assertTrue(vibrator.isVibrating)
        // Waits for at least 5% progress before pausing, so the value checked after the pause is
        // already past zero.
        waitFor { water.text(R.id.water_clean_percent).removeSuffix("%").toInt() >= 5 }
        btn.performClick()
        assertEquals("继续排水", btn.text.toString())
        assertEquals(ShadowMediaPlayer.State.PAUSED, player!!.state)
        assertFalse(vibrator.isVibrating)
        val kept = water.text(R.id.water_clean_percent)
        // While paused, the percentage must not change across 300 ms of real time and a looper
        // idle.
        Thread.sleep(300); idle()
        assertEquals(kept, water.text(R.id.water_clean_percent))

        btn.performClick()
        assertEquals("暂停排水", btn.text.toString())
        // Once resumed, the run completes: the button then offers another run, the finish panel
        // replaces the percentage, and both sound and vibration stop.
        waitFor(20) { btn.text.toString() == "再次排水" }
        assertEquals(View.VISIBLE, water.findViewById<View>(R.id.water_clean_finish_cl).visibility)
        assertEquals(View.GONE, water.findViewById<View>(R.id.water_clean_percent).visibility)
        assertEquals(ShadowMediaPlayer.State.PAUSED, player!!.state)
        assertFalse(vibrator.isVibrating)
    }

    @Test
    fun batteryShowsLevelStateHealthTemperatureAndVoltage() {
        battery(325)
        val screen = openTool(2) as BatteryManageActivity
        val meter = screen.findViewById<BatteryMeterView>(R.id.batteryMeterView)
        // Level 45 of scale 50 shows as 90%.
        assertEquals("90%", screen.text(R.id.battery_manage_percent))
        assertEquals(90, meter.chargeLevel)
        assertTrue(meter.isCharging)
        val list = screen.findViewById<RecyclerView>(R.id.recyclerview_battery)
        // Of the rows from index 3 on, the second texts of rows 3, 4, 6 and 7 are checked: health,
        // status, 32℃ from 325, and 3V from 3870 mV; row 5 is skipped.
        assertEquals(listOf("健康", "正在充电", "32℃", "3V"), rows(list).drop(3).map { it[1] }.let { it.take(2) + it.drop(3) })

        // Each health code maps to a word in row 3, and COLD is expected to show an empty text.
        val health = mapOf(BATTERY_HEALTH_UNKNOWN to "未知", BATTERY_HEALTH_OVERHEAT to "过热",
            BATTERY_HEALTH_DEAD to "耗尽", BATTERY_HEALTH_OVER_VOLTAGE to "过压",
            BATTERY_HEALTH_UNSPECIFIED_FAILURE to "故障", BATTERY_HEALTH_COLD to "")
        for ((code, word) in health) {
            battery(325, health = code); idle()
            assertEquals(word, rows(list)[3][1])
        }
        // Status codes fill row 4. An unlisted code (-1) falls back on the level: 5 of 50 (10%)
        // asks for charging and 45 of 50 says no charger is connected. None of these shows the
        // meter charging.
        val status = listOf(Triple(BATTERY_STATUS_DISCHARGING, 45, "放电中"), Triple(BATTERY_STATUS_NOT_CHARGING, 45, "未充电"),
            Triple(BATTERY_STATUS_FULL, 50, "已经充满"), Triple(BATTERY_STATUS_UNKNOWN, 45, "没有安装电池"),
            Triple(-1, 5, "电量过低，请充电"), Triple(-1, 45, "未连接充电器"))
        for ((code, level, word) in status) {
            battery(325, level = level, status = code); idle()
            assertEquals(word, rows(list)[4][1])
            assertFalse(meter.isCharging)
        }
        // A negative level is expected to appear unscaled, as -1%.
        battery(325, level = -1); idle()
        assertEquals("-1%", screen.text(R.id.battery_manage_percent))
        // closed, the screen stops listening
        val receivers = shadowOf(app).registeredReceivers.size
        Robolectric.buildActivity(BatteryManageActivity::class.java).setup().pause().stop().destroy()
        assertEquals(receivers, shadowOf(app).registeredReceivers.size)
    }

    @Test
    fun softwareManagerListsUserAppsUninstallsAndReloads() {
        install("com.a.alpha", "Alpha", "1.2")
        install("com.b.system", "Sys", "9", ApplicationInfo.FLAG_SYSTEM)
        install("com.c.gamma", "Gamma", "3.0")
        val screen = openTool(3) as SoftManagerActivity
        val list = screen.findViewById<RecyclerView>(R.id.recyclerview_soft_manager)
        // The system package is left out, and the set ignores row order.
        assertEquals(setOf(listOf("Alpha", "1.2", "卸载"), listOf("Gamma", "3.0", "卸载")), rows(list).toSet())

        val alpha = rows(list).indexOfFirst { it[0] == "Alpha" }
        list.findViewHolderForAdapterPosition(alpha)!!.itemView.findViewById<View>(R.id.item_soft_uninstall).performClick()
        val asked = shadowOf(screen).nextStartedActivityForResult
        assertEquals(Intent.ACTION_DELETE, asked.intent.action)
        assertEquals("package:com.a.alpha", asked.intent.dataString)
        assertEquals(0, asked.requestCode)
        // A cancelled result while the package still exists keeps both rows.
        shadowOf(screen).receiveResult(asked.intent, Activity.RESULT_CANCELED, null)
        assertEquals(2, rows(list).size)
        shadowOf(app.packageManager).deletePackage("com.a.alpha")
        // The same cancelled result after the package is gone reloads the list down to Gamma, so
        // the reload follows what is installed and not the result code.
        shadowOf(screen).receiveResult(asked.intent, Activity.RESULT_CANCELED, null)
        assertEquals(listOf(listOf("Gamma", "3.0", "卸载")), rows(list))
    }

    @Test
    fun whiteListFromMineAndSettingsSwitchesApps() {
        install("com.a.alpha", "Alpha", "1.2")
        install("com.b.system", "Sys", "9", ApplicationInfo.FLAG_SYSTEM)
        install("com.c.gamma", "Gamma", "3.0")
        val (main, mine) = launchMain(3)
        mine.requireView().findViewById<View>(R.id.setting_list_cl).performClick()
        val white = next<WhiteListActivity>(main)
        val list = white.findViewById<RecyclerView>(R.id.recyclerview_white_list)
        // Only the two user apps are listed, each with an empty second text.
        assertEquals(setOf(listOf("Alpha", ""), listOf("Gamma", "")), rows(list).toSet())
        val holder = list.findViewHolderForAdapterPosition(0)!!
        val switch = holder.itemView.findViewById<Switch>(R.id.item_appinfo_status)
        assertFalse(switch.isChecked)
        switch.performClick()
        val adapter = list.adapter as AppInfoAdapter
        // The first app's isSpeed turns true and the second's stays false.
        assertEquals(listOf(true, false), adapter.list.map { it.isSpeed })
        adapter.onBindViewHolder(holder as AppInfoAdapter.MyViewHolder, 1) // a recycled row keeps the first app's choice
        assertEquals(listOf(true, false), adapter.list.map { it.isSpeed })

        // The settings screen reaches the same white-list and permission screens as the mine tab.
        mine.requireView().findViewById<View>(R.id.mine_setting_cl).performClick()
        val setting = next<SettingActivity>(main)
        setting.findViewById<View>(R.id.setting_list_cl).performClick()
        assertTrue(next<Activity>(setting) is WhiteListActivity)
        setting.findViewById<View>(R.id.setting_lock_cl).performClick()
        assertTrue(next<Activity>(setting) is PermissionActivity)
    }

    @Test
    fun permissionsShowTheirStateAndFollowTheAnswer() {
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE, ACCESS_FINE_LOCATION)
        val (main, mine) = launchMain(3)
        mine.requireView().findViewById<View>(R.id.setting_lock_cl).performClick()
        val screen = next<PermissionActivity>(main)
        val groups = listOf(Triple(R.id.permission_cl_storage, R.id.permission_tv_storage, arrayOf(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE)),
            Triple(R.id.permission_cl_phone, R.id.permission_tv_phone, arrayOf(CALL_PHONE, READ_PHONE_STATE)),
            Triple(R.id.permission_cl_position, R.id.permission_tv_position, arrayOf(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION)))
        // Storage shows 已开启 with both storage permissions granted. Location shows 去设置 although
        // fine location alone is granted, and phone has neither permission.
        assertEquals(listOf("已开启", "去设置", "去设置"), groups.map { screen.text(it.second) })
        for ((code, group) in groups.withIndex()) {
            screen.findViewById<View>(group.first).performClick()
            val asked = shadowOf(screen).lastRequestedPermission
            // Each group's request code is its index in groups: 0 storage, 1 phone, 2 location.
            assertEquals(code, asked.requestCode)
            assertArrayEquals(group.third, asked.requestedPermissions)
            // Storage is already granted, so only phone and location are driven through denied and
            // then granted answers, with the label following each answer.
            if (code == 0) continue
            screen.onRequestPermissionsResult(code, group.third, intArrayOf(PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED))
            assertEquals("去设置", screen.text(group.second))
            screen.onRequestPermissionsResult(code, group.third, intArrayOf(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED))
            assertEquals("已开启", screen.text(group.second))
        }
    }
}
