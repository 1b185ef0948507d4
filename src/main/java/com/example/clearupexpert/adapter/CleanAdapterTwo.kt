/*
 * Shows one row per title and pairs list_title with list_content by index, so list_content needs
 * at least as many entries as list_title. Row position alone decides both the icon set in bindData
 * and the screen a tap opens, so reordering either list changes neither. Each tap casts context to
 * AppCompatActivity, so the adapter must be built with an activity.
 */
package com.example.clearupexpert.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.example.clearupexpert.R
import com.example.clearupexpert.ui.clean.BatteryManageActivity
import com.example.clearupexpert.ui.clean.CoolingActivity
import com.example.clearupexpert.ui.clean.SoftManagerActivity
import com.example.clearupexpert.ui.clean.WaterCleanActivity

/**
 * The home tab's second list, in the rows of the first: 0 cooling, 1 water, 2 battery,
 * 3 software manager, 4 tips (no screen).
 */
class CleanAdapterTwo(
    val context: Context,
    val list_title: List<String>,
    val list_content: List<String>
) : RecyclerView.Adapter<CleanAdapterTwo.MyViewHolder>() {
    class MyViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        fun bindData(title: String, content: String, position: Int, last: Boolean) {
            view.findViewById<TextView>(R.id.item_clean_one_tv_title).text = title
            view.findViewById<TextView>(R.id.item_clean_one_tv_content).text = content
            when (position) {
                0 -> view.findViewById<ImageView>(R.id.item_clean_one_iv).setImageResource(R.drawable.icon_wendu)
                2 -> view.findViewById<ImageView>(R.id.item_clean_one_iv).setImageResource(R.drawable.icon_dianchi)
                3 -> view.findViewById<ImageView>(R.id.item_clean_one_iv).setImageResource(R.drawable.icon_softwaremanagement)
            }
            // Hides the divider under the final row only: with five titles, position 4 gets GONE
            // and positions 0 to 3 get VISIBLE.
            view.findViewById<View>(R.id.item_clean_one_divide).visibility = if (last) View.GONE else View.VISIBLE
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        return MyViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_clean_one, parent, false))
    }

    override fun getItemCount(): Int {
        return list_title.size
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // last is computed from list_title, so it agrees with getItemCount.
        holder.bindData(list_title[position], list_content[position], position, position == list_title.size - 1)
        // The listener is set again on each bind and captures that bind's position; positions 4
        // and above fall through the when and do nothing.
        holder.view.setOnClickListener {
            when (position) {
                0 -> CoolingActivity.startCoolingActivity(context as AppCompatActivity)
                1 -> WaterCleanActivity.startWaterCleanActivity(context as AppCompatActivity)
                2 -> BatteryManageActivity.startBatteryManageActivity(context as AppCompatActivity)
                3 -> SoftManagerActivity.startSoftManagerActivity(context as AppCompatActivity)
            }
        }
    }
}
