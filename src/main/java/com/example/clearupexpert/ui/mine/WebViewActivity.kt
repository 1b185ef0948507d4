/*
 * Shows one of two bundled pages in a WebView, chosen by the int extra type that
 * startWebViewActivity sets: 0 loads the user agreement asset and 1 loads the privacy policy
 * asset.
 */
package com.example.clearupexpert.ui.mine

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.example.clearupexpert.R
import com.example.clearupexpert.base.BaseActivity
import kotlinx.android.synthetic.main.activity_web_view.*

class WebViewActivity : BaseActivity() {

    companion object {
        fun startWebViewActivity(activity: AppCompatActivity, type: Int) {
            val intent = Intent(activity, WebViewActivity::class.java)
            intent.putExtra("type", type)
            activity.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)

        var intent = getIntent()
        var bundle = intent.extras
        // With no extras this is null, no branch matches, and the title and page stay empty. With
        // extras but no type key, getInt returns 0 and the first page loads. Any other value, such
        // as 2, also shows nothing.
        var type = bundle?.getInt("type")
        title_black_iv.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })

        when (type) {

            0 -> {
                title_black_tv.text = "用户协议"

                webview.loadUrl("file:///android_asset/user_agreement")
            }


            1 -> {
                title_black_tv.text = "隐私政策"

                webview.loadUrl("file:///android_asset/private_policy")
            }


        }
    }


}
