/*
 * Shows a fixed menu of cleanup entries in a RecyclerView and opens the matching screen when one
 * is tapped. Titles and subtitles come from two parallel lists indexed by position. Icons and
 * navigation are hard-wired to positions 0 through 5 in bindData and onBindViewHolder. A tap first
 * checks both external storage permissions. Only when both are granted does it start a screen;
 * otherwise it asks for them and the user has to tap again.
 */
package com.example.clearupexpert.adapter

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.example.clearupexpert.R
import com.example.clearupexpert.ui.clean.CleanActivity
import com.example.clearupexpert.ui.clean.CleanVideoActivity
import com.example.clearupexpert.ui.clean.SoftManagerActivity
import com.example.clearupexpert.ui.clean.SpeedUpActivity

/**
 * context must be an AppCompatActivity, because every click path casts it. list_content needs at
 * least as many entries as list_title, because the item count comes from list_title alone.
 */
class CleanAdapterOne(
    val context: Context,
    val list_title:List<String>,
    val list_content:List<String>
) : RecyclerView.Adapter<CleanAdapterOne.MyViewHolder>(){
    class MyViewHolder (val view: View):RecyclerView.ViewHolder(view){
        fun bindData(title:String,content:String,position: Int){
            view.findViewById<TextView>(R.id.item_clean_one_tv_title).text = title
            view.findViewById<TextView>(R.id.item_clean_one_tv_content).text = content
            // Only positions 1 to 5 set an image, so position 0 keeps whatever image the item
            // layout declares; position 5 also hides the item's divider view.
            when(position){
                1-> view.findViewById<ImageView>(R.id.item_clean_one_iv).setImageResource(R.drawable.icon_vx)
                2-> view.findViewById<ImageView>(R.id.item_clean_one_iv).setImageResource(R.drawable.icon_qq)
                3->view.findViewById<ImageView>(R.id.item_clean_one_iv).setImageResource(R.drawable.icon_dsp)
                4-> view.findViewById<ImageView>(R.id.item_clean_one_iv).setImageResource(R.drawable.icon_tp)
                5->{
                   view.findViewById<ImageView>(R.id.item_clean_one_iv).setImageResource(R.drawable.icon_softwaremanagement)
                   view.findViewById<View>(R.id.item_clean_one_divide).visibility = View.GONE
                }
            }
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
       return MyViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_clean_one,parent,false))
    }

    override fun getItemCount(): Int {
        return list_title.size
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        holder.bindData(list_title[position],list_content[position],position)
        holder.view.setOnClickListener {
            // Both storage permissions are checked on every tap rather than once, so a grant made
            // later is picked up without rebuilding the adapter.
            val checkPermissionAllGranted = checkPermissionAllGranted(
                arrayOf(
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
            )
            if(checkPermissionAllGranted){
                when(position){
                    0-> SpeedUpActivity.startSpeedUpActivity(context as  AppCompatActivity)
                    1-> CleanActivity.startCleanActivity(context as AppCompatActivity,CleanActivity.WEIXIN)
                    2-> CleanActivity.startCleanActivity(context as AppCompatActivity,CleanActivity.QQ)
                    3-> CleanVideoActivity.startCleanVideoActivity(context as AppCompatActivity)
                    4-> CleanActivity.startCleanActivity(context as AppCompatActivity,CleanActivity.PICTURE)
                    5-> SoftManagerActivity.startSoftManagerActivity(context as AppCompatActivity)
                }
            }else{
                // Request code 0 goes to the activity and nothing is started here, so the screen
                // for this position opens only on a later tap once both permissions are granted.
                ActivityCompat.requestPermissions(context as AppCompatActivity, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE),0)
            }
        }

    }

    /**
     * Returns false at the first permission not granted, and an empty array yields true.
     */
    private fun checkPermissionAllGranted(permissions: Array<String>): Boolean {
        for (permission in permissions) {
            if (ContextCompat.checkSelfPermission(context, permission)!=PackageManager.PERMISSION_GRANTED) {
                // 只要有一个权限没有被授予, 则直接返回 false
                return false
            }
        }
        return true
    }
}
