/*
 * Carries the user profile nested inside UserBean, filled by Gson from the user_info JSON object.
 */
package com.example.clearupexpert.bean

/**
 * Any-typed properties take whatever JSON value arrives, as Gson's string, number, map or list.
 */
data class UserInfo(
    val address: Any,
    val birthday: String,
    val city: Any,
    val device_expired: String,
    val device_id: String,
    val device_uid: String,
    val district: Any,
    val email: Any,
    val head_image: String,
    val lastest_login: String,
    val lastest_login_ip: String,
    val mobile: String,
    val mobile_uid: String,
    val nickname: String,
    val project_id: String,
    val province: Any,
    val real_name: Any,
    val registered: String,
    val registered_by: String,
    val sex: String,
    val token: String,
    val usr_id: String
)
