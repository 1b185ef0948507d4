/*
 * Creates a device id once, then builds a four-tab bar whose selections swap fragments inside
 * main_container. Each fragment is added under its tab title as its tag, so show() finds an
 * earlier one by tag and only toggles visibility, creating it on the first selection. The listener
 * is registered before the tabs are added for a reason: the first tab added to an empty TabLayout
 * becomes selected, which fires onTabSelected(0) and puts the first fragment on screen.
 */
package com.example.clearupexpert

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.example.clearupexpert.base.BaseActivity
import com.example.clearupexpert.ui.clean.CleanFragment
import com.example.clearupexpert.ui.headline.HeadlineFragment
import com.example.clearupexpert.ui.mine.MineFragment
import com.example.clearupexpert.ui.slim.SlimFragment
import com.example.clearupexpert.util.SharedPreferencesUtil
import com.example.zhuanlinghuaremake.util.MyOkGoUtil
import com.google.android.material.tabs.TabLayout

/**
 * The start: four tabs over the clean, slim, headline and mine fragments. A fragment is made when
 * its tab is first chosen and kept (hidden) afterwards.
 */
class MainActivity : BaseActivity() {
    private val titles = listOf("清理", "瘦身", "头条", "我的")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // Every account call sends this device id: a random one, made once.
        if (SharedPreferencesUtil.getDeviceId(this).isEmpty()) {
            // Runs only while the stored id is empty, so later launches keep the first id.
            SharedPreferencesUtil.setDeviceId(this, MyOkGoUtil.getRandomString())
        }
        val tabs = findViewById<TabLayout>(R.id.main_tabs)
        tabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) = show(tab.position)
            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
        for (title in titles) tabs.addTab(tabs.newTab().setText(title))
    }

    private fun show(position: Int) {
        val manager = supportFragmentManager
        val transaction = manager.beginTransaction()
        // Hides every fragment the manager holds, so only the chosen one stays visible.
        manager.fragments.forEach { transaction.hide(it) }
        val fragment = manager.findFragmentByTag(titles[position])
        if (fragment != null) {
            transaction.show(fragment)
        } else {
            val created: Fragment = when (position) {
                0 -> CleanFragment()
                1 -> SlimFragment()
                2 -> HeadlineFragment()
                else -> MineFragment()
            }
            transaction.add(R.id.main_container, created, titles[position])
        }
        // commitNow applies at once, so a quick second selection finds the new fragment by tag and
        // does not add a duplicate.
        transaction.commitNow()
    }
}
