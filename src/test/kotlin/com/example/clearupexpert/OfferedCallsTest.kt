/*
 * These tests call the app's helpers directly: the Base64 utility, the memory figures, the JSON
 * bean parsers, the activity registry and the loading dialog. Files are written under Api.PATH.
 * Memory is checked against the host's /proc/meminfo and a shadowed ActivityManager.
 */
package com.example.clearupexpert

import android.app.ActivityManager
import android.content.Context
import android.widget.TextView
import android.view.View
import com.calvonex.smart.jsyz.m.component.LoadingDialog
import com.example.clearupexpert.base.Api
import com.example.clearupexpert.bean.BrandBean
import com.example.clearupexpert.bean.UploadBean
import com.example.clearupexpert.bean.UserBean
import com.example.clearupexpert.ui.mine.SettingActivity
import com.example.clearupexpert.util.Base64Utils
import com.example.clearupexpert.util.SizeUtil
import com.example.wendaxiaomiremake.base.ActivityCollector
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

/** The calls the app offers to other code. */
@RunWith(RobolectricTestRunner::class)
class OfferedCallsTest {
    @Test
    fun base64EncodesDecodesAndReadsFiles() {
        // The expected string ends in a newline, so the encoder appends a line break. A bare
        // "YWJj" would not match.
        assertEquals("YWJj\n", Base64Utils.encodeToString("abc"))
        // Round-tripping Chinese text shows that encoding and decoding use the same charset.
        assertEquals("手机清理 ok", Base64Utils.decodeToString(Base64Utils.encodeToString("手机清理 ok")))
        val file = File(Api.PATH, "note.txt").apply { parentFile!!.mkdirs(); writeText("abc") }
        assertEquals("YWJj\n", Base64Utils.fileToBase64(file.path))
        // An empty file gives an empty string, without the trailing newline.
        assertEquals("", Base64Utils.fileToBase64(File(Api.PATH, "empty").apply { writeText("") }.path))
    }

    @Test
    fun sizeUtilReadsTotalAndAvailableMemory() {
        val (main, _) = launchMain(0)
        // The first line of /proc/meminfo has the form "MemTotal: n kB". Splitting on whitespace
        // puts n at index 1, and multiplying by 1024 turns it into bytes.
        val kb = File("/proc/meminfo").readLines()[0].split(Regex("\\s+"))[1].toLong()
        assertEquals(android.text.format.Formatter.formatFileSize(main, kb * 1024), SizeUtil.getTotalMemory(main))
        val am = main.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        shadowOf(am).setMemoryInfo(ActivityManager.MemoryInfo().apply { availMem = 1_500_000_000L })
        // 1,500,000,000 bytes over 1000³ is 1.50, so the expected text uses decimal units.
        assertEquals("1.50 GB", SizeUtil.getAvailMemory(main))
    }

    @Test
    fun beanParsersReadNestedReservedAndMissingKeys() {
        // A null city and missing fields must not stop parsing; only the fields read below are
        // checked.
        val user = UserBean.getData("""{"token":"t1","user_info":{"nickname":"小明","head_image":"h.png","city":null,"usr_id":"7"}}""")
        assertEquals("小明", user.user_info.nickname)
        assertEquals("7", user.user_info.usr_id)
        // object is a Kotlin keyword, so the field needs backticks.
        assertEquals("a/b.png", UploadBean.getData("""{"object":"a/b.png","size":"12"}""").`object`)
        val brand = BrandBean.getData("""{"oppo":3,"vivo":4}""")
        // xiaomi is absent from the JSON and reads as 0.
        assertEquals(listOf(3, 4, 0), listOf(brand.oppo, brand.vivo, brand.xiaomi))
    }

    @Test
    fun collectorFinishesEveryScreenAndLoadingDialogShowsAndDismisses() {
        // Clearing first means the list compared below holds only the activities started in this
        // test, in creation order.
        ActivityCollector.activities.clear()
        val (main, _) = launchMain(0)
        val setting = Robolectric.buildActivity(SettingActivity::class.java).setup()
        assertEquals(listOf(main, setting.get()), ActivityCollector.activities)
        // finishAll only finishes each activity. An entry leaves the list when its activity is
        // destroyed, as the next two checks show.
        ActivityCollector.finishAll()
        assertTrue(main.isFinishing && setting.get().isFinishing)
        setting.destroy()
        assertEquals(listOf(main), ActivityCollector.activities)

        val holder = LoadingDialog(main)
        // Without a title, the message view is hidden (GONE).
        val plain = holder.showDialog(main, false, null)
        assertEquals(View.GONE, plain.findViewById<TextView>(R.id.message).visibility)
        val titled = holder.showDialog(main, "清理中", false, null)
        assertTrue(titled.isShowing)
        assertEquals("清理中", titled.findViewById<TextView>(R.id.message).text.toString())
        holder.dismissDialog()
        assertFalse(titled.isShowing)
    }
}
