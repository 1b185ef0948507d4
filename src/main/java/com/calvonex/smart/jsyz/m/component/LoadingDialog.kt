/*
 * Wraps a SpinKit spinner in a dialog. An instance acts as a launcher: its showDialog builds,
 * styles and shows a second themed LoadingDialog, stores it in the dialog field, and dismissDialog
 * later closes that stored one. The spinner drawable is set each time the shown dialog's window
 * focus changes, which happens after showDialog has set its content view.
 */
package com.calvonex.smart.jsyz.m.component

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.TextView

import com.example.clearupexpert.R
import com.github.ybq.android.spinkit.SpinKitView
import com.github.ybq.android.spinkit.style.FadingCircle

class LoadingDialog : Dialog {
    /**
     * Only showDialog sets this field, so calling dismissDialog before any showDialog throws
     * because the lateinit field is still unset.
     */
    lateinit var dialog: LoadingDialog

    constructor(context: Context) : super(context) {}
    constructor(context: Context, theme: Int) : super(context, theme) {}

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        val loadingBar: SpinKitView = findViewById(R.id.loadingBar)
        loadingBar.setIndeterminateDrawable(FadingCircle())
        super.onWindowFocusChanged(hasFocus)
    }

    fun showDialog(context: Context, cancelable: Boolean, cancelListener: DialogInterface.OnCancelListener?): LoadingDialog {
        return showDialog(context, null, cancelable, cancelListener)
    }

    fun showDialog(context: Context, message: CharSequence?, cancelable: Boolean, cancelListener: DialogInterface.OnCancelListener?): LoadingDialog {
        dialog = LoadingDialog(context, R.style.LoadingDialog)
        dialog.setContentView(R.layout.layout_loadingdialog)
        val msg = dialog.findViewById<TextView>(R.id.message)
        // A null or empty message hides the text view, so showDialog(context, false, null) shows
        // the spinner alone.
        if (!TextUtils.isEmpty(message)) {
            msg.text = message
        } else {
            msg.visibility = View.GONE
        }
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(cancelable)
        dialog.setOnCancelListener(cancelListener)
        dialog.window!!.attributes.gravity = Gravity.CENTER
        // Writing the changed attributes back to the window is what applies both the centred
        // gravity and the light dim.
        val lp: WindowManager.LayoutParams = dialog.window!!.attributes
        lp.dimAmount = 0.2f
        dialog.window!!.attributes = lp
        dialog.show()
        return dialog
    }

    fun dismissDialog() {
        if (dialog.isShowing) {
            dialog.dismiss()
        }
    }
}
