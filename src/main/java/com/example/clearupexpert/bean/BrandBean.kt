/*
 * Holds one Int per brand field, parsed from a JSON string through getData using Gson.
 */
package com.example.clearupexpert.bean

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

data class BrandBean(
    val ali:Int,
    val baidu:Int,
    val chuizi:Int,
    val huawei:Int,
    val lianxiang:Int,
    val meizhu:Int,
    val oppo:Int,
    val qq:Int,
    val sanxing:Int,
    val vivo:Int,
    val xiaomi:Int,
){
    companion object{
        /**
         * Gson maps JSON keys to field names by reflection, so a key that is absent leaves its Int
         * at 0.
         */
        fun getData(result: String):BrandBean{
            val type= object : TypeToken<BrandBean>(){}.type
            return Gson().fromJson(result,type)
        }
    }
}
