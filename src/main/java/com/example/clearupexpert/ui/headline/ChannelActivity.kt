/*
 * Lets the user arrange channels. The channel list arrives as a string extra and is split by
 * status into selected and unselected lists, each shown in a four-column grid. When the back icon
 * is tapped, both lists are sent back as JSON with selected entries first. Both adapters and both
 * drag callbacks act on the same two ArrayList objects, so the returned order is whatever those
 * lists hold at that moment.
 */
package com.example.clearupexpert.ui.headline

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.example.clearupexpert.R
import com.example.clearupexpert.adapter.ChannelAdapterSelect
import com.example.clearupexpert.adapter.ChannelAdapterUnSelect
import com.example.clearupexpert.base.BaseActivity
import com.example.clearupexpert.bean.ChannelBean
import com.example.clearupexpert.custom.OnItemDragListener
import com.google.gson.Gson
import java.util.Collections

class ChannelActivity : BaseActivity() {

    /**
     * Selected and unselected channels in display order; each bean from the extra lands in exactly
     * one of them, chosen by its status flag.
     */
    var list_select = ArrayList<ChannelBean>()
    var list_unselect = ArrayList<ChannelBean>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_channel)
        // The extra is required: without a "title" string, getStringExtra returns null and the !!
        // throws before anything is shown.
        for (data in ChannelBean.getData(intent.getStringExtra("title")!!)) {
            if (data.status) {
                list_select.add(data)
            } else {
                list_unselect.add(data)
            }
        }

        findViewById<TextView>(R.id.title_black_tv)!!.text = "频道管理"
        findViewById<ImageView>(R.id.title_black_iv)!!.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // Joins the lists selected-first, so selected [A,B] and unselected [C] give
                // [A,B,C]. The caller keeps only entries whose status is true, so their order here
                // becomes the tab order.
                var list_send = ArrayList<ChannelBean>()
                for (data in list_select) {
                    list_send.add(data)
                }
                for (data in list_unselect) {
                    list_send.add(data)
                }
                val intent = Intent()
                intent.putExtra("title", Gson().toJson(list_send))
                setResult(RESULT_OK, intent)
                finish()
            }
        })

        var channel_select = findViewById<RecyclerView>(R.id.recyclerview_channel_select)
        var channel_unselect = findViewById<RecyclerView>(R.id.recyclerview_channel_unselect)

        // Each adapter gets its own list, the other list and the other grid. These are the same
        // list instances the back icon reads.
        channel_select.adapter = ChannelAdapterSelect(this, list_select, list_unselect, channel_unselect)
        channel_select.layoutManager = GridLayoutManager(this, 4)

        channel_unselect.adapter = ChannelAdapterUnSelect(this, list_unselect, list_select, channel_select)
        channel_unselect.layoutManager = GridLayoutManager(this, 4)

        // The first selected channel stays fixed in place
        var helper_select = ItemTouchHelper(com.example.clearupexpert.custom.ItemTouchHelper(object : OnItemDragListener{
            override fun onItemMove(startPos: Int, endPos: Int) {
                // A move that starts at or lands on position 0 is dropped, leaving both the list
                // and the grid unchanged. For [A,B,C,D], a move from 1 to 2 yields [A,C,B,D].
                if (startPos != 0 && endPos != 0) {
                    Collections.swap(list_select,startPos,endPos)
                    var recyclerView = findViewById<RecyclerView>(R.id.recyclerview_channel_select)!!
                    recyclerView.adapter?.notifyItemMoved(startPos,endPos)
                }
            }
        }))
        helper_select.attachToRecyclerView(findViewById<RecyclerView>(R.id.recyclerview_channel_select))

        //频道管理页面未选的拖动
        var helper_unselect = ItemTouchHelper(com.example.clearupexpert.custom.ItemTouchHelper(object : OnItemDragListener{
            override fun onItemMove(startPos: Int, endPos: Int) {
                // No position guard here: any unselected channel, the first included, may be
                // moved.
                Collections.swap(list_unselect,startPos,endPos)
                var recyclerView = findViewById<RecyclerView>(R.id.recyclerview_channel_unselect)!!
                recyclerView.adapter?.notifyItemMoved(startPos,endPos)
            }
        }))
        helper_unselect.attachToRecyclerView(findViewById<RecyclerView>(R.id.recyclerview_channel_unselect))
    }

}
