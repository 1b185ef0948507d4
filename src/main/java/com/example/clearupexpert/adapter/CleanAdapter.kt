/*
 * Lists cache categories with a checkbox each and keeps a summary area in step with the total size
 * of the checked ones. The CheckBox and three TextViews passed to the adapter are handed to every
 * holder, so a tap on any row rewrites the same totals. Each CacheBean's isCheck is a three-way
 * flag: null means nothing was found and the row cannot be toggled, while true or false is the
 * current choice, which the tap handler stores back into the bean.
 */
package com.example.clearupexpert.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.example.clearupexpert.R
import com.example.clearupexpert.bean.CacheBean

import java.text.DecimalFormat

class CleanAdapter(
    val context: Context,
    val list: List<CacheBean>,
    val cb: CheckBox,
    val clean_btn: TextView,
    val clean_tv_cache: TextView,
    val clean_tv_cache_unit: TextView
) : RecyclerView.Adapter<CleanAdapter.MyViewHolder>() {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_clean, parent, false)
        return MyViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        holder.bindData(
            context,
            list[position],
            cb,
            list,
            clean_btn,
            clean_tv_cache,
            clean_tv_cache_unit
        )

    }


    class MyViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        fun bindData(
            context: Context,
            cacheBean: CacheBean,
            cb: CheckBox,
            list: List<CacheBean>,
            clean_btn: TextView,
            clean_tv_cache: TextView,
            clean_tv_cache_unit: TextView
        ) {
            view.findViewById<ImageView>(R.id.item_clean_iv).setImageResource(cacheBean.icon)
            view.findViewById<TextView>(R.id.item_clean_title).text = cacheBean.title
            view.findViewById<TextView>(R.id.item_clean_content).text = cacheBean.content
            // A null flag hides the checkbox's button drawable and shows the not-found text
            // instead of a size.
            if (cacheBean.isCheck == null) {
                view.findViewById<CheckBox>(R.id.item_clean_cb).buttonDrawable = null
                view.findViewById<CheckBox>(R.id.item_clean_cb).text = "未发现"

            } else {
                view.findViewById<CheckBox>(R.id.item_clean_cb).isChecked = cacheBean.isCheck!!
                view.findViewById<CheckBox>(R.id.item_clean_cb).text = "已发现" + formatSize(cacheBean.size)
            }

            // A new listener is set on every bind, capturing this bean, so a recycled row toggles
            // the item it currently shows.
            view.setOnClickListener(object : View.OnClickListener {
                override fun onClick(clickedView: View) {
                    // A null row falls through without a change, but the totals below are still
                    // recomputed.
                    when (cacheBean.isCheck) {
                        null -> {

                        }
                        true -> {
                            view.findViewById<CheckBox>(R.id.item_clean_cb).isChecked = false
                            cacheBean.isCheck = false
                        }
                        false -> {
                            view.findViewById<CheckBox>(R.id.item_clean_cb).isChecked = true
                            cacheBean.isCheck = true
                        }
                    }
                    // Sums the sizes of every checked item in the whole list, not just this row,
                    // e.g. checked items of 2048 and 1024 bytes give 3072, shown as "3KB".
                    var select_size = 0L
                    for (item in list) {
                        if (item.isCheck == true) {
                            select_size += item.size
                        }
                    }
                    if (select_size == 0L) {
                        clean_btn.text = "一键清理"
                        cb.text = "未选中"
                        clean_tv_cache.text = "0"
                    } else {
                        cb.text = "已选中" + formatSize(select_size)
                        clean_btn.text = "一键清理(" + formatSize(select_size) + ")"
                        // The formatted text is split into its last two characters as the unit and
                        // the rest as the number, so "4MB" becomes "4" and "MB", and "512 B"
                        // becomes "512" and " B".
                        clean_tv_cache.text = formatSize(select_size).substring(0, formatSize(select_size).length-2)
                        clean_tv_cache_unit.text = formatSize(select_size).substring(formatSize(select_size).length-2,formatSize(select_size).length)
                    }

                }
            })

        }

        /**
         * Picks the largest of GB, MB or KB that is at least 1 and divides with Long integer
         * division, so the value is truncated: 5,000,000 bytes gives 5000000 / 1048576 = 4, shown
         * as "4MB". Below 1024 it prints the raw byte count followed by a space and "B", as "512
         * B".
         */
        private fun formatSize(size: Long): String {
            var s: String
            val df = DecimalFormat("0")//格式化小数
            if (size / (1024 * 1024 * 1024) >= 1) {//如果大于一个G
                s = df.format(size / (1024 * 1024 * 1024)) + "GB"
            } else if (size / (1024 * 1024) >= 1) {
                s = df.format(size / (1024 * 1024)) + "MB"
            } else if (size / 1024 >= 1) {
                s = df.format(size / 1024) + "KB"
            } else {
                s = "$size B"
            }
            return s
        }

    }
}
