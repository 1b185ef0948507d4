/*
 * Holds a token and user id parsed from a JSON object by getData.
 */
package com.example.clearupexpert.bean

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

data class RegisterBean(
    val token:String,
    val usr_id:String,
){
    companion object{
        /**
         * JSON keys must match the field names exactly, including usr_id.
         */
        fun getData(result: String):RegisterBean{
            val type= object : TypeToken<RegisterBean>(){}.type
            return Gson().fromJson(result,type)
        }
    }
}
