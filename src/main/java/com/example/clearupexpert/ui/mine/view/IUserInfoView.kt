/*
 * View callback that receives the user-update reply string from UserInfoCompl.
 */
package com.example.clearupexpert.ui.mine.view

interface IUserInfoView {

    fun changeUserInfoResult(result:String)


}
