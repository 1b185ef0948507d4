/*
 * Shows a screen with three rows (storage, phone and location), each tied to a pair of runtime
 * permissions, and labels each row as granted or not granted. onCreate checks each pair with
 * checkPermissionAllGranted and sets the row's label. Clicking a row asks the system for that
 * pair, tagged with the STORAGE, PHONE or POSITION request code. The system's answer arrives in
 * onRequestPermissionsResult, which uses the same code to pick the row. The pairs in onClick and
 * onCreate must stay identical, or a row's label would reflect permissions other than the ones it
 * checks.
 */
package com.example.clearupexpert.ui.mine

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.example.clearupexpert.R
import com.example.clearupexpert.base.BaseActivity
import com.google.gson.Gson

class PermissionActivity : BaseActivity(), View.OnClickListener {
    companion object {
        /**
         * 启动权限设置页面
         *
         * @param activity 环境
         */
        fun startPermissionActivity(activity: AppCompatActivity) {
            // No extras go on the intent, so everything the screen shows is read from the current
            // permission state in onCreate.
            activity.startActivity(
                Intent(
                    activity,
                    PermissionActivity::class.java
                )
            )
        }

    }

    /**
     * These request codes are the only link between a click and its result, so they must stay
     * distinct; giving PHONE the value 0 would make phone results relabel the storage row.
     */
    private val STORAGE = 0 //存储权限
    private val PHONE = 1 //电话权限
    private val POSITION = 2 //定位权限

    /**
     * A null view or an unlisted id matches no branch and requests nothing.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.permission_cl_phone -> {
                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(
                        Manifest.permission.CALL_PHONE,
                        Manifest.permission.READ_PHONE_STATE
                    ),
                    PHONE
                )
            }
            R.id.permission_cl_position -> {
                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                    ),
                    POSITION
                )
            }
            R.id.permission_cl_storage -> {
                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ),
                    STORAGE
                )
            }
        }
    }

    /*用户选择后提示用户的结果*/
    @SuppressLint("SetTextI18n")
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Grant codes are logged as a JSON array; for example, [0,-1] means the first permission
        // was granted and the second denied, since PERMISSION_GRANTED is 0 and PERMISSION_DENIED
        // is -1.
        Log.d("test", Gson().toJson(grantResults))
        // An empty array, as when the request is cancelled, leaves every label unchanged.
        if (grantResults.isNotEmpty()) {
            if (requestCode == STORAGE) {
                // Both permissions of the pair must be granted, as on create. A denial leaves the
                // current text as it is.
                if (grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
                    findViewById<TextView>(R.id.permission_tv_storage).text = "已开启"
                }
            } else if (requestCode == PHONE) {
                // With results [0,0] the label becomes the granted text; with [0,-1] it stays as
                // it was.
                if (grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
                    findViewById<TextView>(R.id.permission_tv_phone).text = "已开启"
                }
            } else if (requestCode == POSITION) {
                if (grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
                    findViewById<TextView>(R.id.permission_tv_position).text = "已开启"
                }
            }
        }
    }

    /**
     * The lint check is suppressed because the labels are set from literal strings rather than
     * resources.
     */
    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_permission)
        findViewById<ImageView>(R.id.title_black_iv).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.title_black_tv).text = "隐私设置"
        findViewById<ConstraintLayout>(R.id.permission_cl_phone).setOnClickListener(this)
        findViewById<ConstraintLayout>(R.id.permission_cl_storage).setOnClickListener(this)
        findViewById<ConstraintLayout>(R.id.permission_cl_position).setOnClickListener(this)

        // Each flag comes from the live permission state, so a pair granted earlier, even from
        // system settings, shows as granted when the screen is created.
        val storageGranted = checkPermissionAllGranted(
            arrayOf(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        )
        val phoneGranted = checkPermissionAllGranted(
            arrayOf(
                Manifest.permission.CALL_PHONE,
                Manifest.permission.READ_PHONE_STATE
            )
        )
        val positionGranted = checkPermissionAllGranted(
            arrayOf(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
            )
        )
        // The three flags are concatenated with no separator, for example "truefalsetrue" in
        // storage, phone, location order.
        Log.d(
            "test",
            "$storageGranted$phoneGranted$positionGranted"
        )
        // Every row gets one of the two labels here, replacing whatever text the layout set.
        if (storageGranted) {
            findViewById<TextView>(R.id.permission_tv_storage).text = "已开启"
        } else {
            findViewById<TextView>(R.id.permission_tv_storage).text = "去设置"
        }
        if (phoneGranted) {
            findViewById<TextView>(R.id.permission_tv_phone).text = "已开启"
        } else {
            findViewById<TextView>(R.id.permission_tv_phone).text = "去设置"
        }
        if (positionGranted) {
            findViewById<TextView>(R.id.permission_tv_position).text = "已开启"
        } else {
            findViewById<TextView>(R.id.permission_tv_position).text = "去设置"

        }


    }

    /**
     * The check stops at the first permission not granted and returns true for an empty array.
     */
    private fun checkPermissionAllGranted(permissions: Array<String>): Boolean {
        for (permission in permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                // 只要有一个权限没有被授予, 则直接返回 false
                return false
            }
        }
        return true
    }

}
