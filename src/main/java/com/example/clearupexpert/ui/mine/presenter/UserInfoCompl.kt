/*
 * Posts a user-update request and hands the reply to the view. changeUserInfo sends the params to
 * Api.USER_UPDATE through MyOkGoUtil with a Handler. That Handler casts each message's obj to
 * String and passes it to IUserInfoView.changeUserInfoResult.
 */
package com.example.clearupexpert.ui.mine.presenter

import android.content.Context
import android.os.Handler
import android.os.Message

import com.example.clearupexpert.base.Api
import com.example.clearupexpert.ui.mine.view.IUserInfoView
import com.example.zhuanlinghuaremake.util.MyOkGoUtil
import com.lzy.okgo.model.HttpParams

class UserInfoCompl(context: Context,iUserInfoView: IUserInfoView):IUserInfoPresenter{


    override fun changeUserInfo(httpParams: HttpParams){
            // Handler() binds to the calling thread's Looper, so changeUserInfo must be called
            // from a thread that has one, such as the main thread.
            MyOkGoUtil.post(context, Api.USER_UPDATE,httpParams, object :Handler(){
                override fun handleMessage(msg: Message) {
                    iUserInfoView.changeUserInfoResult(msg.obj as String)
                }
            })

    }


    val context:Context
    val iUserInfoView:IUserInfoView

    init {
        this.context=context
        this.iUserInfoView=iUserInfoView
    }
}
