/*
 * Shows the battery screen. A receiver for the sticky ACTION_BATTERY_CHANGED broadcast is
 * registered in onCreate, and each broadcast it gets reads level, status, health, temperature and
 * voltage. From these it updates the meter view and percent label and rebuilds the list of
 * BatteryBean rows given to BatteryAdapter. The receiver is kept in a field so onDestroy can
 * unregister it, which means monitorBatteryState must run before the activity is destroyed.
 * Capacity comes from getBatteryCapacity, which reads a hidden platform class by reflection.
 */
package com.example.clearupexpert.ui.clean

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.elsalio.adapter.BatteryAdapter
import com.example.clearupexpert.R
import com.example.clearupexpert.base.BaseActivity
import com.example.clearupexpert.bean.BatteryBean
import eo.view.batterymeter.BatteryMeterView
import kotlinx.android.synthetic.main.activity_battery_manage.*

class BatteryManageActivity : BaseActivity() {
    companion object {
        /**
         * Entry point for other screens; it passes no extras, because all data on this screen
         * comes from battery broadcasts.
         */
        fun startBatteryManageActivity(activity: AppCompatActivity){
            activity.startActivity(Intent(activity, BatteryManageActivity::class.java))
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_battery_manage)

        title_black_iv.setOnClickListener {
            finish()
        }

        title_black_tv.text = "电池管理"

        // Because ACTION_BATTERY_CHANGED is sticky, registering delivers the last battery state at
        // once, so the screen fills without waiting for a change.
        monitorBatteryState()


    }

    // Set by monitorBatteryState and read by onDestroy to unregister.
    private var receiver: BroadcastReceiver? = null

    override fun onDestroy() {
        super.onDestroy()
        // Battery broadcasts stop with the screen.
        unregisterReceiver(receiver)
    }

    private fun monitorBatteryState(){
        var filter = IntentFilter(Intent.ACTION_BATTERY_CHANGED)
        receiver = object : BroadcastReceiver(){
            override fun onReceive(context: Context?, intent: Intent) {
                // Missing extras default to -1, or to 0 for temperature and voltage, so the
                // percent check below can detect them.
                val level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
                val scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1)
                val status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1)
                val health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, -1)
                val temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0)
                val voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0)
                // The percent is scaled and truncated: level 45 of scale 100 gives 45, and level 3
                // of scale 4 gives 75. A missing level or a zero scale yields -1.
                val batteryPct = if (level >= 0 && scale > 0) level * 100 / scale else -1

                // Health codes other than the six listed leave this label empty.
                var healthString: String = ""
                when (health) {
                    BatteryManager.BATTERY_HEALTH_UNKNOWN -> healthString = "未知"
                    BatteryManager.BATTERY_HEALTH_GOOD -> healthString = "健康"
                    BatteryManager.BATTERY_HEALTH_OVERHEAT -> healthString = "过热"
                    BatteryManager.BATTERY_HEALTH_DEAD -> healthString = "耗尽"
                    BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE -> healthString = "过压"
                    BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE -> healthString = "故障"
                }

                Log.d("test", status.toString())
                val statusString: String
                // Status codes not listed fall through to percent-based text: -1 up to 10 gives
                // the low-battery prompt, 11 to 100 gives the charger-not-connected text, and
                // anything higher gives an empty label.
                when (status) {
                    BatteryManager.BATTERY_STATUS_DISCHARGING -> statusString = "放电中"
                    BatteryManager.BATTERY_STATUS_CHARGING -> statusString = "正在充电"
                    BatteryManager.BATTERY_STATUS_NOT_CHARGING -> statusString = "未充电"
                    BatteryManager.BATTERY_STATUS_FULL -> statusString = "已经充满"
                    BatteryManager.BATTERY_STATUS_UNKNOWN -> statusString = "没有安装电池"
                    else -> statusString = when {
                        batteryPct <= 10 -> "电量过低，请充电"
                        batteryPct <= 100 -> "未连接充电器"
                        else -> ""
                    }
                }

                // Only the charging status animates the meter; full and not-charging both show it
                // as not charging.
                if (status != BatteryManager.BATTERY_STATUS_CHARGING){
                    batteryMeterView.setCharging(false)
                }else{
                    batteryMeterView.setCharging(true)
                }

                battery_manage_percent.text = "$batteryPct%"
                batteryMeterView.chargeLevel = batteryPct

                // The whole list, the adapter and the layout manager are rebuilt on every
                // broadcast, so the rows always show the latest values.
                var list = ArrayList<BatteryBean>()

                // The first three rows have no icon (0) and describe charging stages, with their
                // charge ranges in the last field; the remaining five show live readings.
                list.add(
                    BatteryBean(
                        0,
                        "快速充电",
                        "当电量不足80％时，智能控制后台程序进程，用最快的速度 为您的手机充电",
                        "电量≤80％"
                    )
                )
                list.add(
                    BatteryBean(
                        0, "连续充电", "当电量将要被充满时。" +
                            "逐渐减小电流，以确保电池充满", "电量80％＜电量＜100%"
                    )
                )
                list.add(
                    BatteryBean(
                        0, "涓流充电",
                        "电池充满电后持续小电流充电，延长电池使用寿命", "电量＝100%"
                    )
                )
                list.add(
                    BatteryBean(
                        R.drawable.icon_zhuangtai,
                        "电池状态", healthString, ""
                    )
                )
                list.add(BatteryBean(R.drawable.icon_cd, "充电状态", statusString, ""))
                list.add(
                    BatteryBean(
                        R.drawable.icon_dianchi, "电池容量",
                        getBatteryCapacity(this@BatteryManageActivity)!!, ""
                    )
                )
                // The extra is in tenths of a degree Celsius, and integer division drops the
                // fraction: 298 shows 29℃.
                list.add(BatteryBean(R.drawable.icon_wendu, "电池温度", "" + temperature / 10 + "℃", ""))
                // Voltage arrives in millivolts and is truncated to whole volts: 4250 shows 4V.
                list.add(BatteryBean(R.drawable.icon_dianya, "电池电压", "" + voltage / 1000 + "V", ""))


                recyclerview_battery.adapter = BatteryAdapter(this@BatteryManageActivity, list)
                recyclerview_battery.layoutManager = LinearLayoutManager(this@BatteryManageActivity)
                recyclerview_battery.isNestedScrollingEnabled = false

            }

        }

        registerReceiver(receiver, filter)
    }

    // Builds a PowerProfile by reflection with the given context and calls its getBatteryCapacity.
    // If the class, constructor or method can't be reached, or the result isn't a Double, the
    // exception is printed and the default 0.0 is kept, giving "0.0 mAh". The returned string is
    // never null.
    fun getBatteryCapacity(context: Context): String? {
        var mPowerProfile: Any? = null
        var batteryCapacity: Double = 0.0
        val POWER_PROFILE_CLASS = "com.android.internal.os.PowerProfile"

        try {
            mPowerProfile = Class.forName(POWER_PROFILE_CLASS)
                .getConstructor(Context::class.java)
                .newInstance(context)


            // The class is looked up again to get the method, and the instance built in the step
            // above is passed to invoke.
            batteryCapacity = Class.forName(POWER_PROFILE_CLASS)
                .getMethod("getBatteryCapacity")
                .invoke(mPowerProfile) as Double
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return "$batteryCapacity mAh"
    }

}
