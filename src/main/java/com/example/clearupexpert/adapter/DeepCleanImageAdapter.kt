/*
 * Tracks picked files in a set kept apart from list, and wires the caller's clean and cancel views
 * in init, so the bar's visibility follows whether anything is picked. Tapping a cell toggles its
 * file. Clean deletes the picks, removes them from the caller's list and redraws everything;
 * cancel only forgets them.
 */
package com.example.clearupexpert.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.example.clearupexpert.R
import java.io.File

/**
 * A grid of images or videos. Picking files shows the bottom bar; its clean button deletes the
 * picked files and drops them from list, its cancel button clears the picks.
 */
class DeepCleanImageAdapter(
    val activity: Activity,
    val list: ArrayList<File>,
    val cleanTv: TextView,
    val cancelTv: TextView,
    val bottomLayout: LinearLayout
) : RecyclerView.Adapter<DeepCleanImageAdapter.MyViewHolder>() {
    /**
     * Keyed by File, so a pick follows the file across recycled holders; insertion order means
     * deletions run in the order the files were picked.
     */
    private val selected = LinkedHashSet<File>()

    init {
        bottomLayout.visibility = View.GONE
        cleanTv.setOnClickListener {
            for (file in selected) {
                file.delete()
                list.remove(file)
            }
            selected.clear()
            // A full refresh, since the removed files may sit at scattered positions.
            notifyDataSetChanged()
            bottomLayout.visibility = View.GONE
        }
        cancelTv.setOnClickListener {
            selected.clear()
            notifyDataSetChanged()
            bottomLayout.visibility = View.GONE
        }
    }

    class MyViewHolder(val view: View) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        return MyViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_deep_clean_image, parent, false))
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val file = list[position]
        Glide.with(activity).load(file).placeholder(R.drawable.icon_photo_l)
            .into(holder.view.findViewById<ImageView>(R.id.item_deep_clean_image_iv))
        val check = holder.view.findViewById<CheckBox>(R.id.item_deep_clean_image_cb)
        // Resets the box from the set, because a recycled holder may still show another file's
        // state.
        check.isChecked = file in selected
        holder.view.setOnClickListener {
            // remove returns false when the file was not picked, and then it is added, so the same
            // tap picks or unpicks.
            if (!selected.remove(file)) selected.add(file)
            check.isChecked = file in selected
            bottomLayout.visibility = if (selected.isEmpty()) View.GONE else View.VISIBLE
        }
    }
}
