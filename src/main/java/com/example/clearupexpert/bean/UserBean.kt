/*
 * Pairs a token with nested UserInfo, parsed together from one JSON string by getData through
 * Gson.
 */
package com.example.clearupexpert.bean

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

data class UserBean(
    val token: String,
    val user_info: UserInfo
){
    companion object {
        fun getData(result: String): UserBean {
            return Gson().fromJson(result, object : TypeToken<UserBean>() {}.type)
        }
    }
}
