package com.example.clearupexpert.bean

/**
 * Plain class, so it lacks data-class equals and copy.
 */
class BatteryBean(
    val icon:Int,
    val title:String,
    val content:String,
    val status:String
)
