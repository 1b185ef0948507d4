/*
 * Shows the selected channels and moves a tapped one into the unselected list, keeping two
 * RecyclerViews in step. Both lists are shared with ChannelAdapterUnSelect, which does the reverse
 * move, so each adapter changes the other's data and then notifies the other view's adapter. A tap
 * removes the row here with notifyItemRemoved, then announces an insertion at the end of the other
 * list.
 */
package com.example.clearupexpert.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.example.clearupexpert.R
import com.example.clearupexpert.bean.ChannelBean

class ChannelAdapterSelect(
    val context: Context, val list_select: ArrayList<ChannelBean>,
    val list_unselect: ArrayList<ChannelBean>,
    val recyclerview_channel_unselect: RecyclerView
) :
    RecyclerView.Adapter<ChannelAdapterSelect.MyViewHolder>() {

    class MyViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        fun bindData(context: Context, channelBean: ChannelBean) {
            view.findViewById<TextView>(R.id.item_channel_tv).text = channelBean.title
            // Rows titled "推荐" get the unselect colour to mark them as fixed, and every other
            // title gets the select colour; the colour is set on each bind so a recycled row does
            // not keep the colour of the item it showed before.
            when (channelBean.title) {
                "推荐" -> {
                    view.findViewById<TextView>(R.id.item_channel_tv)
                        .setTextColor(
                            ContextCompat.getColor(
                                context,
                                R.color.unselect
                            )
                        )
                }
                else -> {
                    view.findViewById<TextView>(R.id.item_channel_tv)
                        .setTextColor(ContextCompat.getColor(context, R.color.select))
                }
            }
        }
    }



    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_channel, parent, false)
        return MyViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list_select.size
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // Uses adapterPosition rather than position, here and in the listener, because the
        // listener runs later and rows shift after each removal.
        holder.bindData(context, list_select[holder.adapterPosition])
        holder.view.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // A "推荐" row cannot be moved; taps on it change nothing.
                if (list_select[holder.adapterPosition].title != "推荐") {
                    // The status is cleared and the item appended to the unselected list before it
                    // is removed here, so the same object moves across, e.g. an unselected list of
                    // 3 grows to 4 with the new row at index 3.
                    list_select[holder.adapterPosition].status = false
                    list_unselect.add(list_select[holder.adapterPosition])
                    list_select.removeAt(holder.adapterPosition)
                    notifyItemRemoved(holder.adapterPosition)

                    // Tells the other list's adapter, if one is attached, that a row was added at
                    // its end, the last index.
                    recyclerview_channel_unselect.adapter?.notifyItemInserted(list_unselect.size - 1)
                }
            }
        })
    }


}
