/*
 * Shows a list of AppInfo items as rows with a name, an icon and a switch, and writes each switch
 * change straight back into the bound item's isSpeed field. The adapter only reads the list; the
 * items are changed in place, so any holder of the same list sees the toggles.
 */
package com.example.clearupexpert.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.example.clearupexpert.R
import com.example.clearupexpert.bean.AppInfo

class AppInfoAdapter(val context: Context, val list: List<AppInfo>) :
    RecyclerView.Adapter<AppInfoAdapter.MyViewHolder>() {


    class MyViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        fun bindData(appInfo: AppInfo) {
            view.findViewById<TextView>(R.id.item_appinfo_name).text = appInfo.appName
            view.findViewById<ImageView>(R.id.item_appinfo_icon).setImageDrawable(appInfo.appIcon)
            // The listener is replaced before the checked state is set, so a recycled row's old
            // listener cannot write into the item it showed before; setting isChecked then fires
            // this new listener, which stores the same value back.
            view.findViewById<Switch>(R.id.item_appinfo_status).setOnCheckedChangeListener { buttonView, isChecked ->

                appInfo.isSpeed = isChecked
            }
            view.findViewById<Switch>(R.id.item_appinfo_status).isChecked = appInfo.isSpeed
        }
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {

        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_appinfo,parent,false)

        return MyViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        holder.bindData(list[position])
    }
}
