/*
 * Shows one item_empty row for each string in the list in a RecyclerView; the strings set only the
 * row count and are never read.
 */
package com.elsalio.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.example.clearupexpert.R

class EmptyAdapter(val context: Context, val list: List<String>) :
    RecyclerView.Adapter<EmptyAdapter.MyViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        return MyViewHolder(
            LayoutInflater.from(context).inflate(R.layout.item_empty, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * Binding does nothing, so a reused row keeps its inflated layout as it is.
     */
    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {

    }

    class MyViewHolder(val view: View) : RecyclerView.ViewHolder(view) {

    }
}
