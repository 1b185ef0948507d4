/*
 * Presenter contract for submitting changed user info as HTTP params.
 */
package com.example.clearupexpert.ui.mine.presenter

import com.lzy.okgo.model.HttpParams

interface IUserInfoPresenter {
    fun changeUserInfo(httpParams: HttpParams)
}
