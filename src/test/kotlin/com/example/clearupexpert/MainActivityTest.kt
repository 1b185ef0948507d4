/*
 * Checks MainActivity's four bottom tabs and the fragment each one shows. Also checks that the
 * device id in shared preferences is made on the first launch and read back unchanged on the next.
 */
package com.example.clearupexpert

import androidx.recyclerview.widget.RecyclerView
import com.example.clearupexpert.ui.clean.CleanFragment
import com.example.clearupexpert.ui.headline.HeadlineFragment
import com.example.clearupexpert.ui.mine.MineFragment
import com.example.clearupexpert.ui.slim.SlimFragment
import com.example.clearupexpert.util.SharedPreferencesUtil
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Test
    fun startsWithFourTabsAndTheHomeLists() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val tabs = activity.findViewById<TabLayout>(R.id.main_tabs)
        assertEquals(listOf("清理", "瘦身", "头条", "我的"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        // At launch only the home fragment has been added, so single() holds.
        val home = activity.supportFragmentManager.fragments.single()
        assertTrue(home is CleanFragment)
        assertEquals(5, home.requireView().findViewById<RecyclerView>(R.id.recyclerView_clean_one).adapter!!.itemCount)
        assertEquals(5, home.requireView().findViewById<RecyclerView>(R.id.recyclerView_clean_two).adapter!!.itemCount)

        val kinds = listOf(SlimFragment::class.java, HeadlineFragment::class.java, MineFragment::class.java)
        // Tab index + 1 pairs with kinds[index]; fragments shown earlier stay added but hidden, so
        // filtering on isHidden leaves exactly one.
        for ((index, kind) in kinds.withIndex()) {
            tabs.getTabAt(index + 1)!!.select()
            val shown = activity.supportFragmentManager.fragments.filter { !it.isHidden }
            assertEquals(kind, shown.single().javaClass)
        }
    }

    @Test
    fun theDeviceIdIsMadeOnceAndKept() {
        val first = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val id = SharedPreferencesUtil.getDeviceId(first)
        // The id is 32 characters long, and a second launch must return the same value instead of
        // a new one.
        assertEquals(32, id.length)
        val second = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals(id, SharedPreferencesUtil.getDeviceId(second))
    }
}
