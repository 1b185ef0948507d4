/*
 * Shows an endless vertical list of native express ads for one ad id taken from the fragment
 * arguments. A NativeExpressAD is created when the view is made and asked for 15 ads. Every batch
 * delivered to onADLoaded is appended to list_view; the first batch creates the adapter, and later
 * ones only announce the inserted range. Reaching the bottom while no request is pending asks for
 * 15 more, with mIsLoading keeping requests one at a time, and all collected ad views are
 * destroyed in onDestroy.
 */
package com.example.clearupexpert.ui.headline

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elsalio.adapter.ExpressAdAdapter
import com.example.clearupexpert.R
import com.qq.e.ads.nativ.ADSize
import com.qq.e.ads.nativ.NativeExpressAD
import com.qq.e.ads.nativ.NativeExpressADView
import com.qq.e.comm.util.AdError

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * A simple [Fragment] subclass.
 * Use the [HeadlineChildFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class HeadlineChildFragment : Fragment(), NativeExpressAD.NativeExpressADListener {
    /**
     * Read from ARG_PARAM1 in onCreate; newInstance stores its adId argument under that key.
     */
    private var adId: String? = null
    private var param2: String? = null
    private var mADManager: NativeExpressAD? = null
    /**
     * Every ad view received so far, in arrival order. The adapter is built on this same list, so
     * appending here and then notifying is how new ads appear.
     */
    private var list_view = ArrayList<NativeExpressADView>()
    /**
     * Starts true so the scroll listener cannot request more before the first batch arrives. It is
     * set true for each request and cleared by onADLoaded or onNoAD.
     */
    private var mIsLoading = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            adId = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)

        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (!list_view.isEmpty()) {
            for (data in list_view) {
                data.destroy()
            }
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_headline_child, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        Log.d("test",adId)

        initNativeExpressAD()

    }


    private fun initNativeExpressAD() {
        val adSize = ADSize(ADSize.FULL_WIDTH, ADSize.AUTO_HEIGHT)
        // A new manager is made each time the view is created, replacing any earlier one held in
        // mADManager.
        mADManager = NativeExpressAD(activity, adSize, adId, this@HeadlineChildFragment)
        //每次拉取的广告数量，注意：规则请查看API文档
        mADManager?.loadAD(15)
    }

    override fun onADLoaded(list: MutableList<NativeExpressADView>) {
        mIsLoading = false
        Log.d("test","onADLoaded")
        Log.d("test",list.size.toString())
        for (data in list) {
            list_view.add(data)
        }

        // A batch that arrives after the view is gone is kept in list_view and shown with the
        // next view.
        if (view?.findViewById<RecyclerView>(R.id.recyclerview_headline_child) != null) {
            val rv = requireView().findViewById<RecyclerView>(R.id.recyclerview_headline_child)

            // The adapter exists only once a batch has reached this view, so its absence decides
            // between full setup and a range insert.
            if (rv.adapter == null) {
                rv.adapter = ExpressAdAdapter(activity!!, list_view)
                rv.layoutManager = LinearLayoutManager(activity)
                rv.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                        super.onScrollStateChanged(recyclerView, newState)
                        //当RecyclerView滑到底部时加载更多数据
                        if (!mIsLoading && newState == RecyclerView.SCROLL_STATE_IDLE && !recyclerView.canScrollVertically(
                                        1
                                )) {
                            mIsLoading = true
                            mADManager?.loadAD(15)
                        }
                    }
                })
                rv.isNestedScrollingEnabled = false
            } else {
                // The range is computed after appending. With 15 ads already shown and a new batch
                // of 15, list_view.size is 30, so items 15 to 29 are reported.
                rv.adapter?.notifyItemRangeInserted(
                        list_view.size - list.size,
                        list.size
                )
            }
        }

    }

    override fun onNoAD(adError: AdError) {
        // Clearing the flag without adding items lets a later scroll to the bottom send another
        // request.
        mIsLoading = false

    }

    override fun onADExposure(adView: NativeExpressADView) {

    }

    override fun onADClosed(adView: NativeExpressADView) {
    }

    override fun onRenderFail(adView: NativeExpressADView) {
    }

    override fun onADClicked(adView: NativeExpressADView) {
    }

    override fun onRenderSuccess(adView: NativeExpressADView) {
    }

    override fun onADCloseOverlay(adView: NativeExpressADView) {
    }

    override fun onADLeftApplication(adView: NativeExpressADView) {
    }

    override fun onADOpenOverlay(adView: NativeExpressADView) {
    }

    companion object {
        @JvmStatic
        fun newInstance(adId: String, param2: String) =
                HeadlineChildFragment().apply {
                    arguments = Bundle().apply {
                        putString(ARG_PARAM1, adId)
                        putString(ARG_PARAM2, param2)
                    }
                }
    }
}
