/*
 * Collects feedback text and contact details, checks that both are filled in, then shows a loading
 * dialog. After a fixed 3000 ms delay it reports success and closes. A click on the submit button
 * posts a delayed message to this activity's handler. Completion is driven only by that message,
 * which hides the dialog, shows a toast and finishes the activity.
 */
package com.example.clearupexpert.ui.mine

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.example.clearupexpert.R
import com.example.clearupexpert.base.BaseActivity

class FeedbackActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feedback)
        findViewById<TextView>(R.id.title_black_tv).setText("意见反馈")
        findViewById<ImageView>(R.id.title_black_iv).setOnClickListener(View.OnClickListener {
            finish()
        })

        findViewById<TextView>(R.id.feedback_btn).setOnClickListener(View.OnClickListener {
            // The content field is checked before the contact field. If both are empty, the user
            // sees only the content prompt, and the click ends there.
            if (findViewById<EditText>(R.id.feedback_et_content).text.toString().length==0){
                Toast.makeText(this, "请输入反馈内容", Toast.LENGTH_LONG).show()
                return@OnClickListener
            }
            if (findViewById<EditText>(R.id.feedback_et_contact).text.toString().length==0){
                Toast.makeText(this, "请填写联系方式", Toast.LENGTH_LONG).show()
                return@OnClickListener
            }
            showLoadingDialog(this@FeedbackActivity)

            // Message code 0 is the only code the handler below reacts to. The 3000 ms delay alone
            // sets how long the loading dialog stays visible.
            handler.sendEmptyMessageDelayed(0,3000)
        })
    }

    companion object{
        fun startFeedbackActivity(activity: AppCompatActivity){
            val intent = Intent(activity, FeedbackActivity::class.java)
            activity.startActivity(intent)
        }
    }

    /**
     * A Handler built with no arguments uses the looper of the thread that creates it. This is the
     * main thread that constructs the activity, so the dialog and toast calls run on the UI
     * thread.
     */
    private val handler = object :Handler(){
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when(msg.what){
                0->{
                   hideLoadingDialog()
                    Toast.makeText(this@FeedbackActivity, "提交成功", Toast.LENGTH_LONG).show()
                    finish()
                }
            }
        }
    }
}
