/*
 * Gives implementers default show and hide calls that drive the loadingDialog they provide: a
 * cancelable dialog with the message 加载中 and no cancel listener.
 */
package com.example.wendaxiaomiremake.dialog

import android.content.Context

import com.calvonex.smart.jsyz.m.component.LoadingDialog

interface LoadingDialogManager {
    fun showLoadingDialog(context: Context){
        loadingDialog.let {
            it.showDialog(context, "加载中", true, null)
        }
    }
    fun hideLoadingDialog(){
        loadingDialog.let{
            it.dismissDialog()
        }
    }
    val loadingDialog: LoadingDialog
}
