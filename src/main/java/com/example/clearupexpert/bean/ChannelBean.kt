/*
 * List entry with a title, mutable status and id that can be parsed from a JSON array through
 * getData.
 */
package com.example.clearupexpert.bean

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.Serializable

data class ChannelBean(
    val title:String,
    var status:Boolean,
    val id:String,
):Serializable {
    companion object{
        /**
         * The TypeToken keeps the generic element type, so Gson builds ChannelBean items rather
         * than untyped maps.
         */
        fun getData(result: String):ArrayList<ChannelBean>{
            val type= object : TypeToken<ArrayList<ChannelBean>>(){}.type
            return Gson().fromJson(result,type)
        }
    }
}
