package com.example.clearupexpert.bean

/**
 * Cache entry whose nullable isCheck stays null until set.
 */
data class CacheBean(
    val icon:Int,
    val title:String,
    val content:String,
    val size:Long,
    var isCheck:Boolean?=null
)
