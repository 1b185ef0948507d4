/*
 * Binds a title, a size text and an icon to each row, taking them by position from parallel lists.
 * Taps go to a clean screen chosen by that same position. Context is cast to AppCompatActivity on
 * each tap, so the adapter needs an activity.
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
import com.example.clearupexpert.ui.clean.CleanActivity
import com.example.clearupexpert.ui.clean.CleanVideoActivity

/**
 * The slim tab's tiles, in the order QQ, 微信, 视频, 相册; a tile opens its clean screen.
 */
class SlimAdapter(
    val context: Context,
    val list_title: List<String>,
    val list_content: List<String>
) : RecyclerView.Adapter<SlimAdapter.MyViewHolder>() {
    class MyViewHolder(val view: View) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        return MyViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_slim, parent, false))
    }

    override fun getItemCount(): Int {
        return list_title.size
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        holder.view.findViewById<TextView>(R.id.item_slim_title).text = list_title[position]
        // list_content must be at least as long as list_title, which sets the row count.
        holder.view.findViewById<TextView>(R.id.item_slim_size).text = list_content[position]
        // Icons repeat every four rows: position 5 uses index 5 % 4 = 1.
        val icons = intArrayOf(R.drawable.icon_qq, R.drawable.icon_vx, R.drawable.icon_dsp, R.drawable.icon_tp)
        holder.view.findViewById<ImageView>(R.id.item_slim_iv).setImageResource(icons[position % icons.size])
        holder.view.setOnClickListener {
            val activity = context as AppCompatActivity
            // Positions 0, 1 and 3 open the same CleanActivity with different kind constants,
            // position 2 opens the video screen, and any later position does nothing.
            when (position) {
                0 -> CleanActivity.startCleanActivity(activity, CleanActivity.QQ)
                1 -> CleanActivity.startCleanActivity(activity, CleanActivity.WEIXIN)
                2 -> CleanVideoActivity.startCleanVideoActivity(activity)
                3 -> CleanActivity.startCleanActivity(activity, CleanActivity.PICTURE)
            }
        }
    }
}
