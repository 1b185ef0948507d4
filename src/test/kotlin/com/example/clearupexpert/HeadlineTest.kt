/*
 * Drives the 头条 tab through Robolectric: the channel tabs, each channel's feed with its ad rows
 * and paging, and the channel editor screen whose result rebuilds the tabs. Each test launches
 * MainActivity and reaches the headline fragment, then its child feed fragments, through the
 * fragment managers. It idles the main looper after steps that post work, so the assertions see a
 * settled state. The editor test gets the ItemTouchHelper callback by reflection and replays drag
 * steps without touch events.
 */
package com.example.clearupexpert

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.example.clearupexpert.ui.headline.ChannelActivity
import com.example.clearupexpert.ui.headline.HeadlineChildFragment
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The channel feeds and the channel editor. */
@RunWith(RobolectricTestRunner::class)
class HeadlineTest {
    /**
     * Reads every tab's label in order; the !! fails the test if a position below tabCount has no
     * tab.
     */
    private fun tabTitles(tabs: TabLayout) = (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() }

    @Test
    fun sixChannelsEachFeedAdsAndLoadMoreAtTheBottom() {
        // Only the second value is kept, the fragment shown for main tab index 2, whose view holds
        // the channel TabLayout.
        val (_, headline) = launchMain(2)
        val tabs = headline.requireView().findViewById<TabLayout>(R.id.tabLayout_headline)
        assertEquals(listOf("推荐", "动漫", "综艺", "游戏", "娱乐", "体育"), tabTitles(tabs))
        // Index 3 is the fourth title, 游戏, and its feed is expected to carry ad_info_4, one above
        // the index.
        tabs.getTabAt(3)!!.select()
        idle()
        // Several child feeds can exist at once in the pager; the current page is the one attached
        // to a parent view with its menu visible, and single() fails if none or two match.
        val child = headline.childFragmentManager.fragments.filterIsInstance<HeadlineChildFragment>()
            .single { it.requireView().parent != null && it.isMenuVisible }
        assertEquals("ad_info_4", child.requireArguments().getString("param1"))
        val feed = child.requireView().findViewById<RecyclerView>(R.id.recyclerview_headline_child)
        // A feed that has not paged yet holds 15 rows.
        assertEquals(15, feed.adapter!!.itemCount)
        clickRow(feed, 0)
        assertTrue(texts(feed).contains("广告"))
        // Scrolled to the bottom, a fling ends at once and the idle state asks for more.
        feed.scrollBy(0, 100000)
        feed.fling(0, 20000)
        // 100 steps of 20 ms move the main looper on by 2 s in small slices, so the fling, the
        // change to the idle scroll state and the load-more request each get a turn to run.
        repeat(100) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)) }
        // One more page of 15 rows takes the count from 15 to 30.
        assertEquals(30, feed.adapter!!.itemCount)
    }

    @Test
    fun aFeedLeftBeforeItsAdsArriveIsNotTouched() {
        // This test builds the activity by hand instead of using launchMain, so the decor view can
        // be measured and laid out at 1080 by 1920 before paging.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Main tab index 2 is the headline tab.
        main.findViewById<TabLayout>(R.id.main_tabs).getTabAt(2)!!.select()
        val root = main.window.decorView
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 1080, 1920)
        // The first two feeds are made and ask for ads; swiping to the last channel drops their views.
        main.findViewById<ViewPager>(R.id.viewpager_headline).setCurrentItem(5, false)
        idle()
        // The other main fragments stay added but hidden, so only the headline fragment passes the
        // filter.
        val headline = main.supportFragmentManager.fragments.single { !it.isHidden }
        // The test passes only if the late replies for the dropped feeds run without throwing, and
        // the sixth channel's feed, ad_info_6, still has its first page of 15 rows.
        val shown = headline.childFragmentManager.fragments.single { it.requireArguments().getString("param1") == "ad_info_6" }
        assertEquals(15, shown.requireView().findViewById<RecyclerView>(R.id.recyclerview_headline_child).adapter!!.itemCount)
    }

    @Test
    fun channelsMoveBetweenGridsReorderAndRebuildTheTabs() {
        val (main, headline) = launchMain(2)
        // The plus icon starts ChannelActivity for a result; the request is only peeked, not
        // consumed, so receiveResult can answer it later.
        headline.requireView().findViewById<ImageView>(R.id.imageView_plus).performClick()
        val request = shadowOf(main).peekNextStartedActivity()
        val channel = next<ChannelActivity>(main)
        val select = channel.findViewById<RecyclerView>(R.id.recyclerview_channel_select)
        val unselect = channel.findViewById<RecyclerView>(R.id.recyclerview_channel_unselect)
        // Measures the grid at full width with an unspecified height, so every row gets a bound
        // view holder, then reads each row's single text.
        fun titles(list: RecyclerView): List<String> {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), 0)
            list.layout(0, 0, 1080, list.measuredHeight)
            return (0 until list.adapter!!.itemCount).map { texts(list.findViewHolderForAdapterPosition(it)!!.itemView).single() }
        }
        // Each move tells the other grid of the row it appended, at that row's index.
        val inserted = mutableListOf<Int>()
        // One observer serves both grids, so the list records insert positions from either adapter
        // in the order they happen.
        val observer = object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) { inserted += positionStart }
        }
        select.adapter!!.registerAdapterDataObserver(observer)
        unselect.adapter!!.registerAdapterDataObserver(observer)
        // Clicking the first channel changes nothing, and 推荐 stays in the selected grid.
        clickRow(select, 0)
        assertEquals(listOf("推荐", "动漫", "综艺", "游戏", "娱乐", "体育"), titles(select))
        // Index 1, 动漫, moves to the empty unselected grid and is appended there at index 0.
        clickRow(select, 1)
        assertEquals(listOf("推荐", "综艺", "游戏", "娱乐", "体育"), titles(select))
        assertEquals(listOf("动漫"), titles(unselect))
        // Moving it back appends it at index 5, after the five channels still selected.
        clickRow(unselect, 0)
        assertEquals(listOf("推荐", "综艺", "游戏", "娱乐", "体育", "动漫"), titles(select))
        assertEquals(emptyList<String>(), titles(unselect))
        // Index 1 is now 综艺, which lands at index 0 of the empty unselected grid; titles() lays
        // the grid out so the rows are bound.
        clickRow(select, 1)
        titles(select)
        // These are the three append positions traced above: 0, 5, 0.
        assertEquals(listOf(0, 5, 0), inserted)
        // A drag step as ItemTouchHelper hands it to the callback; the first channel stays put.
        val helper = select.getItemDecorationAt(0) as ItemTouchHelper
        // mCallback is a private field of ItemTouchHelper, so reflection is the way to reach the
        // callback it was given.
        val callback = ItemTouchHelper::class.java.getDeclaredField("mCallback")
            .apply { isAccessible = true }.get(helper) as ItemTouchHelper.Callback
        fun drag(from: Int, to: Int) = callback.onMove(select,
            select.findViewHolderForAdapterPosition(from)!!, select.findViewHolderForAdapterPosition(to)!!)
        // The order starts as 推荐, 游戏, 娱乐, 体育, 动漫, and moving 1 to 2 swaps 游戏 and 娱乐.
        drag(1, 2)
        // A drag out of the first slot is refused, so the order is unchanged.
        drag(0, 3)
        // A drag onto the first slot is refused too, which leaves 推荐, 娱乐, 游戏, 体育, 动漫.
        drag(3, 0)
        assertEquals(listOf("推荐", "娱乐", "游戏", "体育", "动漫"), titles(select))
        assertEquals(listOf("综艺"), titles(unselect))

        channel.findViewById<ImageView>(R.id.title_black_iv).performClick()
        assertTrue(channel.isFinishing)
        // Hands the editor's result code and intent back to MainActivity for the peeked request,
        // as the system would.
        shadowOf(main).receiveResult(request, shadowOf(channel).resultCode, shadowOf(channel).resultIntent)
        idle()
        val tabs = headline.requireView().findViewById<TabLayout>(R.id.tabLayout_headline)
        assertEquals(listOf("推荐", "娱乐", "游戏", "体育", "动漫"), tabTitles(tabs))
        // The pager count follows the five channels now selected.
        assertEquals(5, headline.requireView().findViewById<ViewPager>(R.id.viewpager_headline).adapter!!.count)
        // The pages shown (the first two) are the feeds of the new 推荐 and 娱乐 channels.
        assertEquals(setOf("ad_info_1", "ad_info_5"), headline.childFragmentManager.fragments
            .filter { !it.isDetached }.map { it.requireArguments().getString("param1") }.toSet())
        assertEquals(Activity.RESULT_OK, shadowOf(channel).resultCode)
    }
}
