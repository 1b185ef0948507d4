/*
 * Puts existing NativeExpressADView ad views into RecyclerView rows. Each row inflates
 * item_express_ad. bindData moves the ad for that position into the row's express_ad_container
 * frame and then calls render on it.
 */
package com.elsalio.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import com.example.clearupexpert.R
import com.qq.e.ads.nativ.NativeExpressADView

class ExpressAdAdapter(
    val context: Context, val list: List<NativeExpressADView>
) : RecyclerView.Adapter<ExpressAdAdapter.MyViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        return MyViewHolder(
            LayoutInflater.from(context).inflate(R.layout.item_express_ad, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        holder.bindData(context, list[position])
    }

    class MyViewHolder(val view: View) :
        RecyclerView.ViewHolder(view) {
        fun bindData(context: Context, nativeExpressADView: NativeExpressADView) {
            // 广告复用要先移除广告view
            if (view.findViewById<FrameLayout>(R.id.express_ad_container).childCount > 0
                && view.findViewById<FrameLayout>(R.id.express_ad_container).getChildAt(0) === nativeExpressADView
            ) {
                // This same ad object is already the first child of this row, so it is not
                // re-added and render is skipped.
                return
            }
            // A recycled holder may still hold the ad from an earlier position, so it is cleared
            // first.
            if (view.findViewById<FrameLayout>(R.id.express_ad_container).childCount > 0) {
                view.findViewById<FrameLayout>(R.id.express_ad_container).removeAllViews()
            }
            // A view can have only one parent, so the ad is detached from any other row before
            // addView; otherwise addView throws IllegalStateException.
            if (nativeExpressADView.parent != null) {
                (nativeExpressADView.parent as ViewGroup).removeView(nativeExpressADView)
            }

            view.findViewById<FrameLayout>(R.id.express_ad_container).addView(nativeExpressADView)
            nativeExpressADView.render()
        }

    }
}
