/*
 * Shows a list of BatteryBean entries in a RecyclerView with two row layouts chosen by position.
 * getItemViewType marks the first three positions as ONE and all later ones as TWO.
 * onCreateViewHolder inflates the layout for that type, and onBindViewHolder passes the holder to
 * bindOne or bindTwo, which fill its views from the bean at that position.
 */
package com.elsalio.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.clearupexpert.R
import com.example.clearupexpert.bean.BatteryBean

class BatteryAdapter(val context: Context, val list: MutableList<BatteryBean>) :
    RecyclerView.Adapter<BatteryAdapter.MyViewHolder>() {
    /**
     * View type codes returned by getItemViewType and matched in both onCreateViewHolder and
     * onBindViewHolder.
     */
    private val ONE = 1
    private val TWO = 2

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        // Any other view type gets the item_empty layout, but getItemViewType here returns only
        // ONE or TWO.
        when (viewType) {
            ONE -> {
                return MyViewHolder(
                    LayoutInflater.from(context)
                        .inflate(R.layout.item_battery_one, parent, false)
                )
            }
            TWO -> {
                return MyViewHolder(
                    LayoutInflater.from(context)
                        .inflate(R.layout.item_battery_two, parent, false)
                )
            }
            else -> return MyViewHolder(
                LayoutInflater.from(context).inflate(R.layout.item_empty, parent, false)
            )
        }
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // Dispatches on the type the holder was created with, so a holder of any other type is
        // left unbound.
        when (holder.itemViewType) {
            ONE -> {
                holder.bindOne(list[position])
            }
            TWO -> {
                holder.bindTwo(list[position])
            }
        }

    }

    override fun getItemViewType(position: Int): Int {
        // Example: with five items, positions 0 to 2 are ONE and positions 3 and 4 are TWO; a list
        // of three or fewer has only ONE rows.
        if (position == 0 || position == 1 || position == 2) {
            return ONE
        } else {
            return TWO
        }
    }

    class MyViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Looks up each view with findViewById on every bind and sets the title, status and
         * content text.
         */
        fun bindOne(batteryBean: BatteryBean) {
            view.findViewById<TextView>(R.id.item_battery_one_title).text = batteryBean.title
            view.findViewById<TextView>(R.id.item_battery_one_status).text = batteryBean.status
            view.findViewById<TextView>(R.id.item_battery_one_content).text = batteryBean.content
        }

        /**
         * Uses icon as a drawable resource id; status is not shown in this layout.
         */
        fun bindTwo(batteryBean: BatteryBean) {
            view.findViewById<ImageView>(R.id.item_battery_two_icon)
                .setImageResource(batteryBean.icon)
            view.findViewById<TextView>(R.id.item_battery_two_name).text = batteryBean.title
            view.findViewById<TextView>(R.id.item_battery_two_content).text = batteryBean.content
        }
    }
}
