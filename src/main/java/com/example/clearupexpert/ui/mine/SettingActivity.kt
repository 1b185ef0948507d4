/*
 * Settings screen with a back arrow that closes it and three rows that each open another screen.
 * The activity is its own click listener for the rows, so onClick picks the target by view id.
 */
package com.example.clearupexpert.ui.mine

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.example.clearupexpert.R
import com.example.clearupexpert.base.BaseActivity
import kotlinx.android.synthetic.main.activity_setting.*

class SettingActivity : BaseActivity() ,View.OnClickListener{

    companion object {
        /**
         * Starts the screen from any AppCompatActivity, with no extras.
         */
        fun startSettingActivity(activity: AppCompatActivity) {
            activity.startActivity(Intent(activity, SettingActivity::class.java))
        }
    }

    override fun onClick(v: View?) {

        // A null view, or any id other than the three rows, does nothing.
        when(v?.id){

            R.id.setting_feedback_cl->{

                FeedbackActivity.startFeedbackActivity(this)

            }
            R.id.setting_list_cl->{

                WhiteListActivity.startWhiteListActivity(this)

            }
            R.id.setting_lock_cl->{

                PermissionActivity.startPermissionActivity(this)

            }
        }


    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)
        title_black_iv.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                finish()
            }
        })
        title_black_tv.text = "设置"

        setting_feedback_cl.setOnClickListener(this)
        setting_list_cl.setOnClickListener(this)
        setting_lock_cl.setOnClickListener(this)
    }


}
