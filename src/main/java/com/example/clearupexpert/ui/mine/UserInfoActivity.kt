/*
 * Checks the typed nickname, packs it with the stored device id into HttpParams and hands them to
 * UserInfoCompl, which answers through changeUserInfoResult. A non-empty answer counts as success:
 * a toast shows and the screen closes. An empty answer leaves the screen open with no message.
 */
package com.example.clearupexpert.ui.mine

import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.example.clearupexpert.R
import com.example.clearupexpert.base.BaseActivity
import com.example.clearupexpert.ui.mine.presenter.UserInfoCompl
import com.example.clearupexpert.ui.mine.view.IUserInfoView
import com.example.clearupexpert.util.SharedPreferencesUtil
import com.lzy.okgo.model.HttpParams

/**
 * Changes the nickname of the user logged in on this device.
 */
class UserInfoActivity : BaseActivity(), IUserInfoView {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_info)
        findViewById<TextView>(R.id.title_black_tv).text = "个人信息"
        findViewById<ImageView>(R.id.title_black_iv).setOnClickListener { finish() }
        // One presenter per creation, given this activity as both its context and its result view.
        val presenter = UserInfoCompl(this, this)
        findViewById<TextView>(R.id.user_info_btn).setOnClickListener {
            val nickname = findViewById<EditText>(R.id.user_info_et_nickname).text.toString()
            // Only an empty field is rejected; a nickname made of spaces is sent as typed.
            if (nickname.isEmpty()) {
                Toast.makeText(this, "请输入昵称", Toast.LENGTH_LONG).show()
                return@setOnClickListener
            }
            val params = HttpParams()
            // MainActivity stores this id on first launch, so the same id goes with every request
            // from the device.
            params.put("device_id", SharedPreferencesUtil.getDeviceId(this))
            params.put("nickname", nickname)
            presenter.changeUserInfo(params)
        }
    }

    override fun changeUserInfoResult(result: String) {
        if (result.isNotEmpty()) {
            Toast.makeText(this, "修改成功", Toast.LENGTH_LONG).show()
            finish()
        }
    }

    companion object {
        fun startUserInfoActivity(activity: AppCompatActivity) {
            activity.startActivity(Intent(activity, UserInfoActivity::class.java))
        }
    }
}
