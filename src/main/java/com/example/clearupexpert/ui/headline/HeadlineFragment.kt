/*
 * Hosts the headline tabs: each channel in titles whose status is true gets one
 * HeadlineChildFragment page in a ViewPager tied to a TabLayout. Each page is created with that
 * channel's id as its ad id. The plus icon sends titles as JSON to ChannelActivity, and a
 * RESULT_OK reply replaces titles, drops the old pages and rebuilds the pager. list and titles are
 * shared between initViewpager and onActivityResult, so list must be empty before each rebuild.
 */
package com.example.clearupexpert.ui.headline

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.example.clearupexpert.R
import com.example.clearupexpert.base.Api
import com.example.clearupexpert.bean.ChannelBean
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * A simple [Fragment] subclass.
 * Use the [HeadlineFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class HeadlineFragment : Fragment(), View.OnClickListener {
    private var param1: String? = null
    private var param2: String? = null

    /**
     * Page fragments, parallel to the status-true entries of titles; initViewpager only appends to
     * it.
     */
    var list = ArrayList<Fragment>()
    var titles = ArrayList<ChannelBean>()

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
        return inflater.inflate(R.layout.fragment_headline, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<ImageView>(R.id.imageView_plus).setOnClickListener(this)

        // Six starting channels, all with status true, so all six show as tabs until changed in
        // ChannelActivity.
        titles.add(ChannelBean("推荐",true,Api.AD_INFO_ID))
        titles.add(ChannelBean("动漫",true,Api.AD_INFO_ID_2))
        titles.add(ChannelBean("综艺",true,Api.AD_INFO_ID_3))
        titles.add(ChannelBean("游戏",true,Api.AD_INFO_ID_4))
        titles.add(ChannelBean("娱乐",true,Api.AD_INFO_ID_5))
        titles.add(ChannelBean("体育",true,Api.AD_INFO_ID_6))

        initViewpager()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.imageView_plus -> {
                var intent = Intent(activity,ChannelActivity::class.java)
                intent.putExtra("title",Gson().toJson(titles))
                // Request code 0 is the one onActivityResult checks. Any other code, or a result
                // other than RESULT_OK, leaves the tabs unchanged.
                startActivityForResult(intent,0)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            titles.clear()
            // Without this clear, initViewpager would append the new pages after the old ones and
            // getCount would count both.
            list.clear()
            titles = ChannelBean.getData(data?.getStringExtra("title")!!)
            initViewpager()
        }
    }

    private fun initViewpager() {
        var select_list = ArrayList<ChannelBean>()
        for (data in titles) {
            if (data.status) {
                select_list.add(data)
            }
        }
        // Pages are built in select_list order, so getItem and getPageTitle agree at each
        // position. With six channels of which two have status false, there are four pages and
        // four tabs.
        for (i in 0 until select_list.size) {
            list.add(HeadlineChildFragment.newInstance(select_list[i].id,""))
        }
        var viewPager = requireView().findViewById<ViewPager>(R.id.viewpager_headline)
        // A fresh adapter is set on every rebuild. It uses childFragmentManager because the pages
        // are nested inside this fragment.
        viewPager.adapter = object : FragmentPagerAdapter(childFragmentManager){

            override fun getItem(position: Int): Fragment {
                return list[position]
            }

            override fun getCount(): Int {
                return list.size
            }

            override fun getPageTitle(position: Int): CharSequence? {
                return select_list[position].title
            }

            // Pages are kept by channel, not by position, so a rebuilt order never re-attaches the
            // fragment another channel left at that position.
            override fun getItemId(position: Int): Long {
                return select_list[position].id.hashCode().toLong()
            }
        }
        // Links the tabs to the pager, so tab labels come from getPageTitle and the selected tab
        // follows the current page.
        requireView().findViewById<TabLayout>(R.id.tabLayout_headline).setupWithViewPager(requireView().findViewById<ViewPager>(R.id.viewpager_headline))
    }

    companion object {
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
                HeadlineFragment().apply {
                    arguments = Bundle().apply {
                        putString(ARG_PARAM1, param1)
                        putString(ARG_PARAM2, param2)
                    }
                }
    }
}
