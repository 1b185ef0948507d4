/*
 * Builds the clean tab: two vertical lists of tool entries, each fed by parallel title and
 * subtitle lists. Below them it shows either a two-page banner or a row of native express ads,
 * depending on a value read through SharedPreferencesUtil. In the ad case the fragment is its own
 * NativeExpressAD listener: initNativeExpressAD starts a load, onADLoaded collects the returned
 * views into list_view and binds them to a horizontal list, and onDestroy destroys every collected
 * view. newInstance packs two strings into the arguments, which onCreate reads back.
 */
package com.example.clearupexpert.ui.clean

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import cn.bingoogolapple.bgabanner.BGABanner
import com.elsalio.adapter.ExpressAdAdapter
import com.example.clearupexpert.R
import com.example.clearupexpert.adapter.CleanAdapterOne
import com.example.clearupexpert.adapter.CleanAdapterTwo
import com.example.clearupexpert.base.Api
import com.example.clearupexpert.util.SharedPreferencesUtil
import com.qq.e.ads.nativ.ADSize
import com.qq.e.ads.nativ.NativeExpressAD
import com.qq.e.ads.nativ.NativeExpressADView
import com.qq.e.comm.util.AdError
import kotlinx.android.synthetic.main.fragment_clean.view.*
import kotlin.jvm.JvmStatic
import java.util.Locale

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class CleanFragment : Fragment(), NativeExpressAD.NativeExpressADListener{
    private var param1: String? = null
    private var param2: String? = null

    private var mADManager: NativeExpressAD? = null

    /**
     * Holds every ad view loaded so far; onADLoaded adds to it and onDestroy releases all of it.
     */
    private var list_view = ArrayList<NativeExpressADView>()

    override fun onDestroy() {
        super.onDestroy()
        // The loaded ad views are released with the fragment.
        for (data in list_view) {
            data.destroy()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_clean, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Titles and subtitles are paired by index, so both lists must keep the same length and
        // order.
        var titlesOne = listOf("手机加速","微信专清","QQ专清","短视频专清","图片专清")
        var contentsOne = listOf("手机跑不动了","一键清理,聊天更顺畅",
            "一键清理,聊天更顺畅","缓存太多,看视频会卡顿","有软件在偷偷下载图片")
        requireView().recyclerView_clean_one.adapter = CleanAdapterOne(activity!!,titlesOne,contentsOne)
        requireView().recyclerView_clean_one.layoutManager = LinearLayoutManager(activity)



        // Same index pairing as the first list; the third entry is the one that leads to battery
        // management.
        var titlesTwo = listOf("手机降温","手机排水","电池管理","软件管理","手机小知识")
        var contentsTwo = listOf("来给手机降个温吧","手机进水有杂音？不用担心","电池状态随时查",
            "批量卸载应用","提高手机使用寿命")
        requireView().recyclerView_clean_two.adapter = CleanAdapterTwo(activity!!,titlesTwo,contentsTwo)
        requireView().recyclerView_clean_two.layoutManager = LinearLayoutManager(activity)



        // A value of 0 shows the banner and hides the ad list, and 1 loads ads; any other value
        // leaves both views as the layout declares them.
        when(SharedPreferencesUtil.getSTATUS(activity!!)){
            0 ->{
                requireView().home_slider.visibility = View.VISIBLE
                requireView().recyclerView_clean_ad.visibility = View.GONE

                var models = ArrayList<Any>()
                var tips = ArrayList<String>()

                // Two empty models and two empty tips give the banner exactly two pages; the
                // adapter below picks each image by position and ignores the model.
                models.add("")
                models.add("")
                tips.add("")
                tips.add("")

                requireView().home_slider.setAdapter(BGABanner.Adapter<ImageView,String>{
                        banner, itemView, feedImageUrl, position ->
                    when(position){
                        0 ->{
                            itemView.setImageResource(R.drawable.banner_jw)
                        }
                        1 ->{
                            itemView.setImageResource(R.drawable.banner_ql)
                        }
                    }

                })

                // Clicks use the same positions: page 0 opens cooling and page 1 opens speed-up.
                // The host activity is cast to AppCompatActivity because the start helpers require
                // it.
                requireView().home_slider.setDelegate(object :BGABanner.Delegate<View,Any>{
                    override fun onBannerItemClick(
                        banner: BGABanner?,
                        itemView: View?,
                        model: Any?,
                        position: Int
                    ) {
                        when(position){
                            0 ->{
                               CoolingActivity.startCoolingActivity(activity as AppCompatActivity)
                            }
                            1 ->{
                                SpeedUpActivity.startSpeedUpActivity(activity as AppCompatActivity)
                            }
                        }
                    }

                })

                requireView().home_slider.setData(models, tips)
            }
            1 ->{
                initNativeExpressAD()
            }
        }
    }


    private fun initNativeExpressAD() {
        // Full width with auto height lets each ad size itself to its list item.
        val adSize = ADSize(ADSize.FULL_WIDTH, ADSize.AUTO_HEIGHT)

        mADManager = NativeExpressAD(activity, adSize, Api.AD_INFO_ID_7, this)
        // Requests five ads; the result arrives in onADLoaded or in onNoAD.
        mADManager?.loadAD(5)
    }

    companion object {

        /**
         * Build the fragment through this factory, since arguments set here are kept when the
         * system recreates the fragment.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            CleanFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }

    /**
     * Only logs; after a failed load the ad list keeps whatever it already had.
     */
    override fun onNoAD(adError: AdError?) {
        Log.d("test", "AdError_main")
        // adError may be null, in which case both the code and the message are formatted as "null".
        Log.d("test", "onError, adError=" + String.format(Locale.getDefault(), "onError, error code: %d, error msg: %s", adError?.errorCode, adError?.errorMsg))
    }

    /**
     * Each load appends the new views and rebuilds the adapter over the whole accumulated list,
     * scrolling horizontally. Views that arrive after the fragment's view is gone are not shown.
     */
    override fun onADLoaded(list: MutableList<NativeExpressADView>) {
        Log.d("test", "onloaded")
        // Views are stored before the view check below, so onDestroy still destroys ads that
        // arrive after the fragment's view is gone.
        for (view in list){
            list_view.add(view)
        }
        if (view == null) return



        requireView().recyclerView_clean_ad.adapter = ExpressAdAdapter(activity!!,list_view)

        var manager = LinearLayoutManager(activity)

        manager.orientation = LinearLayoutManager.HORIZONTAL

        requireView().recyclerView_clean_ad.layoutManager = manager
    }

    /**
     * These remaining ad callbacks are left empty; only loading and load failure are acted on.
     */
    override fun onADClicked(adView: NativeExpressADView?) {

    }

    override fun onRenderFail(adView: NativeExpressADView?) {

    }

    override fun onADExposure(adView: NativeExpressADView?) {

    }

    override fun onRenderSuccess(adView: NativeExpressADView?) {

    }

    override fun onADClosed(adView: NativeExpressADView?) {

    }

    override fun onADLeftApplication(adView: NativeExpressADView?) {

    }

    override fun onADOpenOverlay(adView: NativeExpressADView?) {

    }

    override fun onADCloseOverlay(adView: NativeExpressADView?) {

    }
}
