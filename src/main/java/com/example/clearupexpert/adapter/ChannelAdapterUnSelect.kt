/*
 * Shows the unselected channels and, on a tap, moves the item to the end of the selected list. It
 * shares both lists with ChannelAdapterSelect and, like it, updates its own view with
 * notifyItemRemoved before telling the selected view's adapter about the appended row.
 */
package com.example.clearupexpert.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.example.clearupexpert.R
import com.example.clearupexpert.bean.ChannelBean

class ChannelAdapterUnSelect(
    val context: Context, val list_unselect: ArrayList<ChannelBean>,
    val list_select: ArrayList<ChannelBean>,
    val recyclerview_channel_select: RecyclerView
) : RecyclerView.Adapter<ChannelAdapterUnSelect.MyViewHolder>() {


    class MyViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        fun bindData(channelBean: ChannelBean) {
            view.findViewById<TextView>(R.id.item_channel_tv).text = channelBean.title
        }

    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_channel, parent, false)
        return MyViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list_unselect.size
    }

    /**
     * The click listener reads adapterPosition at tap time, so it finds the right item after
     * earlier removals have shifted rows. Unlike the selected side, no title is excluded. Status
     * is set true before the item is appended, e.g. a selected list of 5 grows to 6 with the new
     * row at index 5.
     */
    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        holder.bindData(list_unselect[position])
        holder.view.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                list_unselect[holder.adapterPosition].status = true
                list_select.add(list_unselect[holder.adapterPosition])
                list_unselect.removeAt(holder.adapterPosition)
                notifyItemRemoved(holder.adapterPosition)

                // Notifies the selected list's adapter, if one is attached, of the row appended at
                // its end, the last index.
                recyclerview_channel_select.adapter?.notifyItemInserted(list_select.size - 1)
            }
        })
    }



}
