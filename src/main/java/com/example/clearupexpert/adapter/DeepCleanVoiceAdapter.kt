/*
 * Shows files in a RecyclerView, one row each with the file name, its last-modified time and a
 * rounded size, and lets a long press delete the file after a confirmation dialog. The adapter
 * passes its shared list and itself to each view holder. A confirmed deletion tries to remove the
 * file from disk, then drops it from that same list and notifies the adapter of the removed index,
 * so the list is changed in place under the adapter.
 */
package com.example.clearupexpert.adapter

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.example.clearupexpert.R
import java.io.File
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Calendar

/**
 * The context is used for inflating nothing but dialogs and toasts, while the list both backs the
 * rows and is shrunk by deletions.
 */
class DeepCleanVoiceAdapter(val context: Context, val list: ArrayList<File>):
    RecyclerView.Adapter<DeepCleanVoiceAdapter.MyViewHolder>(){
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
       val view = LayoutInflater.from(parent.context).inflate(R.layout.item_deepcleanvoice, parent, false)
        return MyViewHolder(view)
    }

    override fun getItemCount(): Int {
       return list.size
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // The holder gets the shared list and this adapter so its delete handler can update both.
        holder.bindData(context,list[position], list,this,holder.adapterPosition)
    }

    class MyViewHolder(val view: View): RecyclerView.ViewHolder(view) {
        fun bindData(
            context: Context,
            file: File,
            list: ArrayList<File>,
            deepCleanVoiceAdapter: DeepCleanVoiceAdapter,
            position: Int
        ){
            val name = view.findViewById<TextView>(R.id.item_deepcleanvoice_name)
            name.text = file.name
            val calendar = Calendar.getInstance()
            val lastModified = file.lastModified()
            // The pattern uses 24-hour time and the device's default locale.
            val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            calendar.setTimeInMillis(lastModified)
            val date = format.format(calendar.getTime())
            val date_TextView = view.findViewById<TextView>(R.id.item_deepcleanvoice_date)
            // The date and size are separated by two spaces, and the size comes from formatSize,
            // so 5,000,000 bytes shows as 4MB.
            date_TextView.text = "$date  ${formatSize(file.length())}"
            // Each bind replaces the previous listener, so a recycled row always acts on the file
            // bound last.
            view.setOnLongClickListener (object :View.OnLongClickListener{
                override fun onLongClick(v: View?): Boolean {
                    val builder = AlertDialog.Builder(context)
                    builder.setMessage("确定删音频?")
                    builder.setPositiveButton("删除",object :DialogInterface.OnClickListener{
                        override fun onClick(dialog: DialogInterface?, which: Int) {
                            // File.delete returns false when the file could not be removed, for
                            // example if it is already gone.
                            val delete = file.delete()
                            if(delete){
                                Toast.makeText(context,"删除成功",Toast.LENGTH_LONG).show()
                            }else{
                                Toast.makeText(context,"删除失败",Toast.LENGTH_LONG).show()
                            }
                            dialog?.dismiss()
                            // The bound position goes stale after earlier removals, so look the file up again
                            val index = list.indexOf(file)
                            // An index of -1 means the file has already left the list, so nothing
                            // is removed or notified twice.
                            if (index != -1) {
                                list.removeAt(index)
                                deepCleanVoiceAdapter.notifyItemRemoved(index)
                            }
                        }

                    })
                    builder.setNegativeButton("取消",object :DialogInterface.OnClickListener{
                        override fun onClick(dialog: DialogInterface?, which: Int) {
                            dialog?.dismiss()
                        }
                    })
                    builder.create().show()
                    // Returning true consumes the long press, so no ordinary click follows it.
                    return true
                }

            })
        }
        /**
         * Integer division truncates at each step, so the largest unit the size reaches is chosen
         * and the value is rounded down. For example, 1,572,864 bytes shows as 1MB, and 1023 bytes
         * shows as 1023 B.
         */
        private fun formatSize(size:Long):String{
            val df = DecimalFormat("0")
            when{
                size/1024/1024/1024 >= 1 -> {
                    return "${df.format(size/1024/1024/1024)}GB"
                }
                size/1024/1024 >= 1 -> {
                    return "${df.format(size/1024/1024)}MB"
                }
                size/1024 >= 1 -> {
                    return "${df.format(size/1024)}KB"
                }
                else -> {
                    // A missing file has a length of 0 and shows as 0 B.
                    return "$size B"
                }
            }
        }
    }



}
