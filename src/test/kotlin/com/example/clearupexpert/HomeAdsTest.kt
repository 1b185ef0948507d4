/*
 * Checks the home tab under the two ad statuses kept in shared preferences. At status 0 a banner
 * shows, and its two images open the cooling and speed-up screens. At status 1 there is a native
 * ad list, a slim-tab ad and a reward video on the speed-up screen. Started activities are read
 * from MainActivity's shadow.
 */
package com.example.clearupexpert

import android.Manifest
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import cn.bingoogolapple.bgabanner.BGABanner
import com.example.clearupexpert.ui.clean.CoolingActivity
import com.example.clearupexpert.ui.clean.SpeedUpActivity
import com.example.clearupexpert.util.SharedPreferencesUtil
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The home banner at status 0, the native ads at status 1 (and the slim and speed-up ads). */
@RunWith(RobolectricTestRunner::class)
class HomeAdsTest {
    @Test
    fun status0BannerOpensCoolingThenSpeedUp() {
        // No status is stored in this test, and the banner layout is what shows.
        val (main, home) = launchMain(0)
        val banner = home.requireView().findViewById<BGABanner>(R.id.home_slider)
        assertEquals(View.VISIBLE, banner.visibility)
        assertEquals(View.GONE, home.requireView().findViewById<View>(R.id.recyclerView_clean_ad).visibility)
        assertEquals(2, banner.itemCount)
        // nextStartedActivity consumes the intent, so the second check sees only the speed-up
        // start.
        banner.getItemImageView(0).performClick()
        assertEquals(CoolingActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        // Page 1 is made current and the looper idled before its image is clicked.
        banner.setCurrentItem(1)
        idle()
        banner.getItemImageView(1).performClick()
        assertEquals(SpeedUpActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    @Test
    fun status1LoadsAdsOnHomeSlimAndSpeedUp() {
        // Status 1 is stored before any MainActivity is built, so every launch below sees it.
        SharedPreferencesUtil.setSTATUS(RuntimeEnvironment.getApplication(), 1)
        // Left before their ads arrive, the home and slim tabs ignore them.
        Robolectric.buildActivity(MainActivity::class.java).create().start().destroy()
        Robolectric.buildActivity(MainActivity::class.java).setup()
            .apply { get().findViewById<TabLayout>(R.id.main_tabs).getTabAt(1)!!.select() }.pause().stop().destroy()
        val (main, home) = launchMain(0)
        assertEquals(View.GONE, home.requireView().findViewById<View>(R.id.home_slider).visibility)
        val ads = home.requireView().findViewById<RecyclerView>(R.id.recyclerView_clean_ad)
        assertEquals(5, ads.adapter!!.itemCount)
        clickRow(ads, 0)
        assertTrue(texts(ads).contains("广告"))

        val (_, slim) = launchMain(1)
        assertEquals(1, slim.requireView().findViewById<RecyclerView>(R.id.recyclerview_slim_ad).adapter!!.itemCount)

        // Storage permissions are granted before the row click that leads to SpeedUpActivity.
        shadowOf(main.application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        clickRow(home.requireView().findViewById(R.id.recyclerView_clean_one), 0)
        val speedUp = next<SpeedUpActivity>(main)
        idle()
        // The reward video loads, shows and completes, which closes the screen.
        assertTrue(speedUp.isFinishing)
    }
}
