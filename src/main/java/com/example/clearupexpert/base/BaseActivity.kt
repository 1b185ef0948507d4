/*
 * Adds each screen to ActivityCollector after the platform onCreate and removes it after
 * onDestroy. The loading dialog is built lazily, once per activity, on first access.
 */
package com.example.clearupexpert.base

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.calvonex.smart.jsyz.m.component.LoadingDialog
import com.example.wendaxiaomiremake.base.ActivityCollector
import com.example.wendaxiaomiremake.dialog.LoadingDialogManager

/**
 * Every screen registers with ActivityCollector while it lives and shares one loading dialog.
 */
open class BaseActivity : AppCompatActivity(), LoadingDialogManager {
    override val loadingDialog by lazy { LoadingDialog(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityCollector.addActivity(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        ActivityCollector.removeActivity(this)
    }
}
