/*
 * Lists the apps installed on the device in a RecyclerView, leaving out system apps and this app
 * itself. onCreate sets up the title bar and calls getData. getData reads the package manager,
 * builds an AppInfo for each remaining package into list_app, and attaches a SoftManagerAdapter
 * over that list, or an EmptyAdapter when nothing is left. When a result with request code 0 comes
 * back cancelled, the list is emptied and rebuilt the same way.
 */
package com.example.clearupexpert.ui.clean

import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.elsalio.adapter.EmptyAdapter
import com.example.clearupexpert.R
import com.example.clearupexpert.adapter.SoftManagerAdapter
import com.example.clearupexpert.base.BaseActivity
import com.example.clearupexpert.bean.AppInfo

class SoftManagerActivity : BaseActivity() {
    /**
     * Holds the apps shown. getData only appends to it, so it must be cleared before a reload.
     */
    private val list_app: MutableList<AppInfo> = ArrayList()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_soft_manager)
        //回退
        findViewById<ImageView>(R.id.title_black_iv).setOnClickListener{finish()}
        //屏幕的标题
        findViewById<TextView>(R.id.title_black_tv).text = "软件管理"
        getData()
    }

    private fun getData() {
        // Flag 0 asks for no optional package details; the label, icon and version are read from
        // the entries that come back.
        val list: List<PackageInfo> = packageManager.getInstalledPackages(0)
        for (i in list.indices) {
            val packageInfo = list[i]
            // Only user-installed apps other than this one
            if (packageInfo.applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM != 0) continue
            if (packageInfo.packageName == packageName) continue
            val appInfo = AppInfo(
                packageInfo.applicationInfo.loadLabel(packageManager).toString()  //app的名字
                ,
                packageInfo.packageName,  //包名
                packageInfo.versionName,  //版本名称
                packageInfo.versionCode,  //版本号
                packageInfo.applicationInfo.loadIcon(packageManager),  //图标
                false, 0L
            )

            list_app.add(appInfo)
            findViewById<RecyclerView>(R.id.recyclerview_soft_manager).adapter =
                SoftManagerAdapter(this, list_app, 1)
            findViewById<RecyclerView>(R.id.recyclerview_soft_manager).layoutManager =
                LinearLayoutManager(this)
        }
        // The list is empty when every installed package is a system app or this app; then a
        // placeholder adapter takes the list's place.
        if (list_app.isEmpty()) {
            findViewById<RecyclerView>(R.id.recyclerview_soft_manager).adapter =
                EmptyAdapter(this, listOf(""))
            findViewById<RecyclerView>(R.id.recyclerview_soft_manager).layoutManager =
                LinearLayoutManager(this)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Clearing before getData keeps the reload from appending a second copy of every app.
        if (requestCode == 0 && resultCode == RESULT_CANCELED) {
            list_app.clear()
            getData()
        }
    }

    companion object {
        fun startSoftManagerActivity(activity: AppCompatActivity) {
            activity.startActivity(Intent(activity, SoftManagerActivity::class.java))
        }
    }
}
