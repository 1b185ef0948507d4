/*
 * Lists files in a RecyclerView with name, modification time, size and a type icon, and lets the
 * user delete one by long-pressing it. The adapter passes its own ArrayList to every holder, so
 * the delete handler can remove the file's entry and notify the adapter directly. Removal finds
 * the entry by the File object rather than by the bound position. This keeps the list and the
 * displayed rows in step after earlier deletions.
 */
package com.example.clearupexpert.adapter

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.example.clearupexpert.R
import java.io.File
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar

class DeepCleanFileAdapter (val context: Context, val list:ArrayList<File>
): RecyclerView.Adapter<DeepCleanFileAdapter.MyViewHolder>(){
    class MyViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        fun bindData(context: Context,file: File,list: ArrayList<File>,deepCleanFileAdapter:DeepCleanFileAdapter,position: Int){
            view.findViewById<TextView>(R.id.item_deepcleanvoice_name).text = file.name
            // SimpleDateFormat uses the device's default locale and time zone. A file that does
            // not exist reports lastModified as 0, which shows the epoch date.
            val  calendar= Calendar.getInstance()
            val lastModified = file.lastModified()
            val simpleDateFormat=SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            calendar.timeInMillis=lastModified
            val format = simpleDateFormat.format(calendar.time)
            // Shows the date, two spaces, then the size, e.g. "2023-01-05 15:04:05  12KB".
            view.findViewById<TextView>(R.id.item_deepcleanvoice_date).text ="$format  ${formatSize(file.length())}"
            val name = file.name
            // The checks run in order and compare case-sensitively, so "A.ZIP" falls through to
            // the unknown icon. The pdf check has no leading dot, so any name ending in those
            // three letters matches.
            if(name.endsWith(".jsx")){
                view.findViewById<ImageView>(R.id.item_deepcleanvoice_icon).setImageResource(R.drawable.icon_jsx)
            }else if(name.endsWith(".zip")){
                view.findViewById<ImageView>(R.id.item_deepcleanvoice_icon).setImageResource(R.drawable.icon_zip)
            }else if(name.endsWith(".rar")){
                view.findViewById<ImageView>(R.id.item_deepcleanvoice_icon).setImageResource(R.drawable.icon_rar)
            }else if(name.endsWith(".txt")){
                view.findViewById<ImageView>(R.id.item_deepcleanvoice_icon).setImageResource(R.drawable.icon_txt)
            }else if(name.endsWith("pdf")){
               view.findViewById<ImageView>(R.id.item_deepcleanvoice_icon).setImageResource(R.drawable.icon_pdf)
            }else{
                view.findViewById<ImageView>(R.id.item_deepcleanvoice_icon).setImageResource(R.drawable.icon_unknown)
            }
            // Returning true consumes the long press, so a normal click is not also delivered
            // afterwards.
            view.setOnLongClickListener(object : View.OnLongClickListener{
                override fun onLongClick(v: View?): Boolean {
                    val builder = AlertDialog.Builder(context)
                    builder.setMessage("确定删除文件")
                    builder.setPositiveButton("删除",object : DialogInterface.OnClickListener{
                        override fun onClick(dialog: DialogInterface?, which: Int) {
                           val delete = file.delete()
                            if(delete){
                                Toast.makeText(context, "删除成功", Toast.LENGTH_LONG).show()
                            }else{
                                Toast.makeText(context, "删除失败", Toast.LENGTH_LONG).show()
                            }
                            // The row is removed whether or not the delete succeeded, so a file
                            // that could not be deleted still disappears from the list.
                            dialog?.dismiss()
                            // the bound position goes stale once earlier items are removed
                            val index = list.indexOf(file)
                            // indexOf compares File paths, and -1 means the entry is already gone.
                            // The list must shrink before notifyItemRemoved so that getItemCount
                            // agrees with the removal.
                            if (index >= 0) {
                                list.removeAt(index)
                                deepCleanFileAdapter.notifyItemRemoved(index)
                            }
                        }
                    })
                    builder.setNegativeButton("取消",object : DialogInterface.OnClickListener{
                        override fun onClick(dialog: DialogInterface?, which: Int) {
                            dialog?.dismiss()
                        }
                    })
                    builder.create().show()

                    return true
                }

            })
        }
        /**
         * Picks the largest unit that holds at least one whole unit and truncates by integer
         * division. For example, 5,000,000 bytes gives 4MB (4.77 truncated), and 1,536 bytes gives
         * 1KB. Below 1024 the raw byte count is shown with a space before the unit, e.g. "512 B".
         * DecimalFormat("0") prints the plain integer.
         */
        private fun formatSize(size: Long): String {
            val format = DecimalFormat("0")
            val gb: Long = size/(1024 * 1024 * 1024)
            if (gb >= 1) {
                return format.format(gb)+"GB"
            }
            val mb: Long = size/(1024 * 1024)
            if (mb >= 1) {
                return format.format(mb)+"MB"
            }
            val kb: Long = size/1024
            return if (kb >= 1) {
                format.format(kb)+"KB"
            }else{
               "$size B"
            }
        }


    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        return MyViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_deepcleanvoice, parent, false))
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        holder.bindData(context,list[position],list,this,holder.adapterPosition)

    }

}
