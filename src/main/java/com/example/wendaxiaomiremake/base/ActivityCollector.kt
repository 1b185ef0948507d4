/*
 * Keeps a shared list of activities so they can all be closed at once. Activities must add and
 * remove themselves, because finishAll never clears the list.
 */
package com.example.wendaxiaomiremake.base

import android.app.Activity

object ActivityCollector {

    //声明一个集合来存放Activity
    val activities = ArrayList<Activity>()

    //向集合里添加Activity
    fun addActivity(activity: Activity) {
        activities.add(activity)
    }

    //移除在集合里的某个Activity
    fun removeActivity(activity: Activity) {
        activities.remove(activity)
    }

    //遍历集合finish掉所有Activity
    fun finishAll(){
        for (activity in activities){
            if(!activity.isFinishing){
                activity.finish()
            }
        }
    }
}
