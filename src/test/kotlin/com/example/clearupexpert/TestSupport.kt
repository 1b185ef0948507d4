package com.example.clearupexpert

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Starts the app as a user does and shows the tab at [tab] (0 清理, 1 瘦身, 2 头条, 3 我的). */
fun launchMain(tab: Int = 0): Pair<MainActivity, Fragment> {
    val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    main.findViewById<TabLayout>(R.id.main_tabs).getTabAt(tab)!!.select()
    idle()
    return main to main.supportFragmentManager.fragments.single { !it.isHidden }
}

/** Builds, starts and resumes the activity that [from] asked for last. */
@Suppress("UNCHECKED_CAST")
fun <T : Activity> next(from: Activity): T {
    val intent = shadowOf(from).nextStartedActivity ?: throw AssertionError("nothing was started")
    val type = Class.forName(intent.component!!.className) as Class<T>
    return Robolectric.buildActivity(type, intent).setup().get()
}

/** Lays out [list] on a phone-sized screen and taps its row [position]. */
fun clickRow(list: RecyclerView, position: Int) {
    list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
    list.layout(0, 0, 1080, list.measuredHeight)
    list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    idle()
}

/** Runs what the main thread has queued. */
fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** Lets real time pass (threads, timers, the network) while the main thread runs, until [done]. */
fun waitFor(seconds: Long = 10, done: () -> Boolean) {
    val end = System.currentTimeMillis() + seconds * 1000
    while (true) {
        idle()
        if (done()) return
        assertTrue("timed out", System.currentTimeMillis() < end)
        Thread.sleep(20)
    }
}

/** Every shown text below [view], in layout order. */
fun texts(view: View): List<String> = when {
    view.visibility != View.VISIBLE -> emptyList()
    view is TextView -> listOf(view.text.toString())
    view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    else -> emptyList()
}
