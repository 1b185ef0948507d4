/*
 * These tests drive the screens reached from the 我的 tab under Robolectric. Each test starts
 * MainActivity on tab 3 with launchMain, taps views on the tab's fragment, and builds whatever was
 * asked for with next, so every screen is tested with the intent that the tap really produced. The
 * main looper is paused, so posted and delayed work runs only when a test calls idle or idleFor.
 * That is why the feedback test can look at the loading dialog before the submit finishes and
 * again after three seconds.
 */
package com.example.clearupexpert

import android.app.Activity
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import com.calvonex.smart.jsyz.m.component.LoadingDialog
import com.example.clearupexpert.ui.mine.AboutActivity
import com.example.clearupexpert.ui.mine.FeedbackActivity
import com.example.clearupexpert.ui.mine.PermissionActivity
import com.example.clearupexpert.ui.mine.SettingActivity
import com.example.clearupexpert.ui.mine.WebViewActivity
import com.example.clearupexpert.ui.mine.WhiteListActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** Feedback, settings, about and the agreement pages, all from the 我的 tab. */
@RunWith(RobolectricTestRunner::class)
class MineScreensTest {
    /**
     * Pops the next started intent from the shadow's queue and returns its class name. Calling it
     * once per tap keeps each tap paired with the screen it opened. If nothing was started, the
     * call fails with a NullPointerException.
     */
    private fun opened(from: Activity) = shadowOf(from).nextStartedActivity.component!!.className

    @Test
    fun feedbackChecksFieldsThenSubmitsBehindTheLoadingDialog() {
        // Tab 3 is 我的. The second value is the only fragment that is not hidden, so its view holds
        // the rows tapped below.
        val (main, mine) = launchMain(3)
        mine.requireView().findViewById<View>(R.id.setting_feedback_cl).performClick()
        val feedback = next<FeedbackActivity>(main)
        val button = feedback.findViewById<View>(R.id.feedback_btn)
        // Validation runs in a fixed order. First the empty-content toast, then the
        // missing-contact toast, and only when both fields are filled is the dialog shown.
        button.performClick()
        assertTrue(ShadowToast.showedToast("请输入反馈内容"))
        feedback.findViewById<EditText>(R.id.feedback_et_content).setText("清理太慢")
        button.performClick()
        assertTrue(ShadowToast.showedToast("请填写联系方式"))
        feedback.findViewById<EditText>(R.id.feedback_et_contact).setText("13800000000")
        button.performClick()
        // The cast fails if the latest dialog is not a LoadingDialog, which makes it part of the
        // check.
        val dialog = ShadowDialog.getLatestDialog() as LoadingDialog
        assertTrue(dialog.isShowing)
        assertEquals("加载中", dialog.findViewById<TextView>(R.id.message).text.toString())
        // The screen must stay open while the dialog shows, so finishing comes later than the tap.
        assertFalse(feedback.isFinishing)
        // Advances the paused main clock by 3000 ms, running everything posted up to then. The
        // dismissal, the success toast and the finish must all be scheduled within those three
        // seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000))
        assertFalse(dialog.isShowing)
        assertTrue(ShadowToast.showedToast("提交成功"))
        assertTrue(feedback.isFinishing)
    }

    @Test
    fun settingRowsOpenFeedbackWhiteListAndPermissionsAsOnTheMineTab() {
        val (main, mine) = launchMain(3)
        // The rows and screens lists are paired by index: row i must open screens[i].
        val rows = listOf(R.id.setting_feedback_cl, R.id.setting_list_cl, R.id.setting_lock_cl)
        val screens = listOf(FeedbackActivity::class, WhiteListActivity::class, PermissionActivity::class).map { it.java.name }
        // Each tap's intent is read straight away, so one tap's intent is never mistaken for the
        // next one's.
        assertEquals(screens, rows.map { mine.requireView().findViewById<View>(it).performClick(); opened(main) })
        mine.requireView().findViewById<View>(R.id.mine_setting_cl).performClick()
        val setting = next<SettingActivity>(main)
        assertEquals("设置", setting.findViewById<TextView>(R.id.title_black_tv).text.toString())
        // The same row ids inside SettingActivity must open the same three screens, and this time
        // the intents come from setting, not main.
        assertEquals(screens, rows.map { setting.findViewById<View>(it).performClick(); opened(setting) })
    }

    @Test
    fun aboutShowsTheVersionAndOpensBothAgreementPages() {
        val (main, mine) = launchMain(3)
        mine.requireView().findViewById<View>(R.id.mine_about_cl).performClick()
        val about = next<AboutActivity>(main)
        assertEquals("1.0", about.findViewById<TextView>(R.id.about_version_tv).text.toString())
        // Each pair holds the expected title and the asset file name. Zipping keeps the order, so
        // constraintLayout9 is matched with the first pair and constraintLayout19 with the second.
        val pages = listOf("用户协议" to "user_agreement", "隐私政策" to "private_policy")
        // The same checks run twice: once on AboutActivity's rows, whose intents come from about,
        // and once on the tab's rows, whose intents come from main.
        for ((from, rows) in listOf(about to listOf(about.findViewById<View>(R.id.constraintLayout9), about.findViewById(R.id.constraintLayout19)),
                main to listOf(mine.requireView().findViewById<View>(R.id.constraintLayout9), mine.requireView().findViewById(R.id.constraintLayout19)))) {
            for ((row, page) in rows.zip(pages)) {
                row.performClick()
                val web = next<WebViewActivity>(from)
                assertEquals(page.first, web.findViewById<TextView>(R.id.title_black_tv).text.toString())
                assertEquals("file:///android_asset/${page.second}", shadowOf(web.findViewById<WebView>(R.id.webview)).lastLoadedUrl)
                // Opening the asset directly proves it exists and is not empty; open throws if the
                // file is missing.
                assertTrue(web.assets.open(page.second).readBytes().isNotEmpty())
            }
        }
    }
}
