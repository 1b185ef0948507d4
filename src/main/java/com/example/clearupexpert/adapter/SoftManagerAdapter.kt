/*
 * Fills each row from an AppInfo, always with its icon and name. Type 0 adds a formatted cache
 * size and no button; any other type adds the version name and a visible uninstall button. That
 * button opens the system delete dialog for the row's package, and the host activity learns of it
 * only through onActivityResult with request code 0.
 */
package com.example.clearupexpert.adapter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.format.Formatter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.clearupexpert.R
import com.example.clearupexpert.bean.AppInfo

/**
 * Apps in rows. Type 0 (short video clean) shows each app's cache size; type 1 (software manager)
 * shows its version and an uninstall button, whose result comes back to the activity under
 * request code 0.
 */
class SoftManagerAdapter(val context: Context, val list: List<AppInfo>, val type: Int) :
    RecyclerView.Adapter<SoftManagerAdapter.MyViewHolder>() {
    class MyViewHolder(val view: View) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        return MyViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_soft_manager, parent, false))
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val info = list[position]
        holder.view.findViewById<ImageView>(R.id.item_soft_icon).setImageDrawable(info.appIcon)
        holder.view.findViewById<TextView>(R.id.item_soft_name).text = info.appName
        val detail = holder.view.findViewById<TextView>(R.id.item_soft_detail)
        val uninstall = holder.view.findViewById<TextView>(R.id.item_soft_uninstall)
        if (type == 0) {
            // formatFileSize turns the byte count into a short size string whose unit depends on
            // its magnitude.
            detail.text = Formatter.formatFileSize(context, info.size)
            uninstall.visibility = View.GONE
        } else {
            detail.text = info.versionName
            uninstall.visibility = View.VISIBLE
            uninstall.setOnClickListener {
                // ACTION_DELETE takes the package as a package: URI, for example
                // package:com.a.alpha; context must be an Activity for the cast to succeed.
                val intent = Intent(Intent.ACTION_DELETE, Uri.parse("package:" + info.packageName))
                (context as Activity).startActivityForResult(intent, 0)
            }
        }
    }
}
