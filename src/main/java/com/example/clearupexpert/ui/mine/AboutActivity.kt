/*
 * Shows the app's about screen: a back arrow that closes it, a fixed title, two rows that each
 * open WebViewActivity with a different integer argument (0 or 1), and the installed version name.
 * Other screens open it through startAboutActivity, which only starts it and passes no extras.
 */
package com.example.clearupexpert.ui.mine

import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout

import com.example.clearupexpert.R
import com.example.clearupexpert.base.BaseActivity

class AboutActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)
        findViewById<ImageView>(R.id.title_black_iv).setOnClickListener(View.OnClickListener {
            finish()
        })
        findViewById<TextView>(R.id.title_black_tv).setText("关于")
        findViewById<ConstraintLayout>(R.id.constraintLayout9).setOnClickListener(View.OnClickListener {
            WebViewActivity.startWebViewActivity(this, 0)
        })
        findViewById<ConstraintLayout>(R.id.constraintLayout19).setOnClickListener(View.OnClickListener {
            WebViewActivity.startWebViewActivity(this, 1)
        })
        // The flag value 0 asks PackageManager for basic package data only. The lookup uses this
        // app's own package name, so it targets the installed app itself. The safe call on pi
        // leaves the version label set to null if no PackageInfo object comes back.
        val pm: PackageManager = this.getPackageManager()
            //获取包信息
            val pi: PackageInfo? =
                pm.getPackageInfo(this.getPackageName(), 0)
        findViewById<TextView>(R.id.about_version_tv).setText(pi?.versionName)
    }

    companion object {
        fun startAboutActivity(activity: AppCompatActivity){
            val intent = Intent(activity, AboutActivity::class.java)
            activity.startActivity(intent)
        }
    }

}
