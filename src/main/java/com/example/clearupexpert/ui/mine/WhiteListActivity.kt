/*
 * Lists the user-installed apps other than this one. onCreate runs getData once, which scans
 * installed packages and wraps each kept one as an AppInfo. The filled list_app then goes to
 * AppInfoAdapter in a vertical RecyclerView. The back image finishes the activity.
 */
package com.example.clearupexpert.ui.mine

import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.example.clearupexpert.R
import com.example.clearupexpert.adapter.AppInfoAdapter
import com.example.clearupexpert.base.BaseActivity
import com.example.clearupexpert.bean.AppInfo

//加速白名单
class WhiteListActivity : BaseActivity() {


    //定义AppInfo数组集合
    private val list_app=ArrayList<AppInfo>()



    companion object{
        // Opens the screen from any AppCompatActivity; the intent carries no extras.
        fun startWhiteListActivity(activity: AppCompatActivity) {
            var intent= Intent(activity, WhiteListActivity::class.java)
            activity.startActivity(intent)
        }

    }



    @SuppressLint("ResourceType")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_white_list)

        findViewById<ImageView>(R.id.title_black_iv).setOnClickListener(){
            finish()
        }


        findViewById<TextView>(R.id.title_black_tv).setText("加速白名单")

        // getData runs before the adapter is created, so the adapter gets the complete list from
        // the start.
        getData()
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerview_white_list)
        recyclerView.adapter = AppInfoAdapter(this, list_app)
        recyclerView.layoutManager = LinearLayoutManager(this)

    }

    /**
     * A package is kept only when its FLAG_SYSTEM bit is clear and its name differs from this
     * app's. For example, flags 0x1 is skipped and flags 0x0 is kept.
     */
    private fun getData() {
        //获取所安装的所有应用
        var packageInfos=packageManager.getInstalledPackages(0)

        //设置简单的for循环
        for (i in packageInfos){
            //AppInfo数组存储所有信息
            //增加判断，不是系统软件不是自己
            if ((i.applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM)==0 && i.packageName!=packageName){
                var name=i.applicationInfo.loadLabel(packageManager).toString()
                var pkname=i.packageName
                var version=i.versionName
                var versionCode=i.versionCode
                //获取应用图标
                var icon=i.applicationInfo.loadIcon(packageManager)
                //是否加速
                var isSpeed=false
                // Every entry gets size 0 and isSpeed false; no measurement happens in this loop.
                var size :Long=0
                //加入新的数组中
              var app= AppInfo(name,pkname,version,versionCode,icon,isSpeed,size)
                list_app.add(app)
            }
        }
    }
}
