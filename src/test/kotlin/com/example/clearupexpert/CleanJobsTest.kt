/*
 * Robolectric tests that seed files under Api.PATH, open the chat and picture clean screens from
 * the home tab's first list, and check the sizes shown and which files survive a clean. File sizes
 * are multiples of 1024, so each expected KB figure is a plain sum. The deep-clean tests also walk
 * the tabs of DeepCleanActivity, picking and deleting entries in its grids and lists.
 */
package com.example.clearupexpert

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.elsalio.adapter.EmptyAdapter
import com.example.clearupexpert.adapter.DeepCleanImageAdapter
import com.example.clearupexpert.base.Api
import com.example.clearupexpert.ui.clean.CleanActivity
import com.example.clearupexpert.ui.clean.CleanOperateActivity
import com.example.clearupexpert.ui.clean.DeepCleanActivity
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

/** Makes a file of [size] bytes at [path] under Api.PATH. */
fun put(path: String, size: Int = 1024): File =
    File(Api.PATH, path).apply { parentFile!!.mkdirs(); writeBytes(ByteArray(size)) }

/** Grants the storage permissions and taps row [row] of the home tab's first list. */
fun openFromHome(row: Int): Activity {
    // Granted before launch, so the screens opened next already hold the storage permissions.
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    val (main, home) = launchMain(0)
    clickRow(home.requireView().findViewById(R.id.recyclerView_clean_one), row)
    return next(main)
}

/** The texts of each shown row of [list], laid out on a phone-sized screen. */
fun rows(list: RecyclerView): List<String> {
    // Exact 1080 width and height capped at 4000, then a layout pass so the list creates its child
    // views; rows that would fall below that height are not returned.
    list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
    list.layout(0, 0, 1080, list.measuredHeight)
    return (0 until list.childCount).map { texts(list.getChildAt(it)).joinToString(" ") }
}

@RunWith(RobolectricTestRunner::class)
class CleanJobsTest {
    /**
     * A 32-character folder name; the first test shows such a folder is counted while one named
     * notAnAccount is not.
     */
    private val acct = "a".repeat(32)
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun Activity.list() = findViewById<RecyclerView>(R.id.recyclerView_clean)

    @Test
    fun wechatCleanDeletesThePickedCategories() {
        val xlog = put("tencent/MicroMsg/xlog/1.xlog", 2048)
        val emoji = put("tencent/MicroMsg/$acct/emoji/pack/e1", 3072)
        val sns = put("Android/data/com.tencent.mm/MicroMsg/$acct/sns/a/b/p1", 5120)
        put("tencent/MicroMsg/notAnAccount/emoji/pack/e2", 4096)
        val clean = openFromHome(1)
        assertEquals("微信专清", clean.text(R.id.clean_tv_title))
        // 2 + 3 + 5 KB from the xlog, emoji and sns files gives 10; the 4 KB file under
        // notAnAccount is left out.
        assertEquals(listOf("10", "KB"), listOf(clean.text(R.id.clean_tv_cache), clean.text(R.id.clean_tv_cache_unit)))
        // Each row shows one size, and the third row finds nothing among the seeded paths.
        assertEquals(listOf("已发现2KB", "已发现3KB", "未发现", "已发现5KB"), rows(clean.list()).map { it.substringAfterLast(' ') })

        // With nothing picked, cleaning only shows a toast and starts no screen.
        clean.findViewById<View>(R.id.clean_btn).performClick()
        assertEquals("请选择需要清理的数据", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(clean).nextStartedActivity)

        val all = clean.findViewById<CheckBox>(R.id.clean_cb)
        all.isChecked = true
        assertEquals("已选中10KB", all.text.toString())
        assertEquals("一键清理(10KB)", clean.text(R.id.clean_btn))
        // Checking all still leaves the empty row reading 未发现.
        assertTrue(rows(clean.list())[2].endsWith("未发现"))
        all.isChecked = false
        assertEquals("一键清理", clean.text(R.id.clean_btn))

        // Picking rows 2 (0 KB), 0 (2 KB) and 3 (5 KB) gives 7 KB; row 1, the emoji file, stays
        // unpicked and so survives.
        clickRow(clean.list(), 2)
        clickRow(clean.list(), 0)
        clickRow(clean.list(), 3)
        assertEquals("一键清理(7KB)", clean.text(R.id.clean_btn))
        assertEquals("7", clean.text(R.id.clean_tv_cache))
        clean.findViewById<View>(R.id.clean_btn).performClick()
        assertFalse(xlog.exists() || sns.exists())
        assertTrue(emoji.exists())

        val operate = next<CleanOperateActivity>(clean)
        // The operate screen finishes asynchronously and then shows 0 as the size left.
        waitFor { operate.findViewById<View>(R.id.clean_operate_tv_done).visibility == View.VISIBLE }
        assertEquals("0", operate.text(R.id.clean_operate_tv_size))
    }

    @Test
    fun qqAndPictureScansCountTheirFolders() {
        val head = put("tencent/MobileQQ/head/_hd/h1", 1024)
        val disk = put("Android/data/com.tencent.mobileqq/Tencent/MobileQQ/diskcache/d1", 2048)
        val qq = openFromHome(2)
        // The 1 KB head file lands in row 1 and the 2 KB disk-cache file in row 2; cleaning only
        // row 2 deletes just the latter.
        assertEquals(listOf("未发现", "已发现1KB", "已发现2KB", "未发现"), rows(qq.list()).map { it.substringAfterLast(' ') })
        clickRow(qq.list(), 2)
        qq.findViewById<View>(R.id.clean_btn).performClick()
        assertFalse(disk.exists())
        assertTrue(head.exists())

        // pictures: only .jpg .png .bmp .webp, down to three levels below .plugins
        val jpg = put("xllive/.plugins/a.jpg", 1024)
        put("xllive/.plugins/x/y/b.webp", 2048)
        put("xllive/.plugins/c.txt", 4096)
        put("xllive/.plugins/x/y/z/d.png", 8192)
        val thumb = put("DCIM/.thumbnails/t1", 1024)
        val photo = openFromHome(4)
        assertEquals("图片专清", photo.text(R.id.clean_tv_title))
        // a.jpg at 1 KB plus b.webp at 2 KB gives 3 KB; c.txt (4 KB) and the deeper d.png (8 KB)
        // are not counted, and the 1 KB thumbnail fills the second row.
        assertEquals(listOf("已发现3KB", "已发现1KB"), rows(photo.list()).map { it.substringAfterLast(' ') })
        photo.findViewById<CheckBox>(R.id.clean_cb).isChecked = true
        assertEquals("一键清理(4KB)", photo.text(R.id.clean_btn))
        photo.findViewById<View>(R.id.clean_btn).performClick()
        assertFalse(jpg.exists() || thumb.exists())
        // After its clean the picture screen is finishing instead of staying open.
        assertTrue(photo.isFinishing)
    }

    private fun deepClean(from: Activity): DeepCleanActivity {
        from.findViewById<View>(R.id.clean_tv_file).performClick()
        return next(from)
    }

    /**
     * Tab texts hold a name, a newline and a count, for example 图片\n2.
     */
    private fun DeepCleanActivity.titles() = findViewById<TabLayout>(R.id.tabLayout_deep_clean).let { tabs ->
        (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() }
    }

    /**
     * Selects the tab and runs pending main-thread work before reading the page fragment's list.
     */
    private fun DeepCleanActivity.page(tab: Int): RecyclerView {
        findViewById<TabLayout>(R.id.tabLayout_deep_clean).getTabAt(tab)!!.select()
        idle()
        return list[tab].requireView().findViewById(R.id.recyclerview_deep_clean)
    }

    @Test
    fun wechatDeepCleanListsAndDeletes() {
        put("tencent/MicroMsg/$acct/video/v1.jpg")
        put("tencent/MicroMsg/$acct/video/v2.jpg")
        put("Android/data/com.tencent.mm/MicroMsg/$acct/video/m1.mp4")
        val doc = put("tencent/MicroMsg/Download/doc.txt")
        put("Android/data/com.tencent.mm/MicroMsg/Download/b.zip")
        put("tencent/MicroMsg/Download/sub/x.txt")
        val deep = deepClean(openFromHome(1))
        // The two .jpg files in the video folder count as pictures and the .mp4 as a video; of the
        // three download files, the one in sub/ is not counted.
        assertEquals(listOf("图片\n2", "视频\n1", "语音\n0", "文件\n2"), deep.titles())

        val grid = deep.page(0)
        val bar = deep.list[0].requireView().findViewById<View>(R.id.deep_clean_ll)
        clickRow(grid, 0)
        assertEquals(View.VISIBLE, bar.visibility)
        deep.list[0].requireView().findViewById<View>(R.id.deep_clean_cancel).performClick()
        assertEquals(View.GONE, bar.visibility)
        // toList copies the two files before the clean shrinks the adapter's list; after the
        // cancel, only the second file gets picked.
        val (kept, picked) = (grid.adapter as DeepCleanImageAdapter).list.toList()
        clickRow(grid, 1)
        deep.list[0].requireView().findViewById<View>(R.id.deep_clean_clean).performClick()
        assertEquals(1, grid.adapter!!.itemCount)
        assertTrue(kept.exists())
        assertFalse(picked.exists())

        val voice = deep.page(2)
        // An empty category gets a placeholder adapter with a single 暂无数据 row.
        assertTrue(voice.adapter is EmptyAdapter)
        assertEquals(listOf("暂无数据"), rows(voice))

        val files = deep.page(3)
        assertEquals(2, rows(files).size)
        assertTrue(rows(files)[0].startsWith("doc.txt"))
        // A long press asks for confirmation, and the positive button deletes the file, shows a
        // toast and drops the row.
        files.findViewHolderForAdapterPosition(0)!!.itemView.performLongClick()
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertFalse(doc.exists())
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast())
        assertEquals(1, rows(files).size)
    }

    @Test
    fun qqAndPictureDeepCleanCountTheirFiles() {
        put("tencent/MobileQQ/shortvideo/thumbs/t.jpg")
        put("tencent/MobileQQ/shortvideo/thumbs/t.png")
        put("tencent/MobileQQ/shortvideo/x1/v.mp4")
        put("tencent/MobileQQ/shortvideo/v0.mp4")
        val amr = put("tencent/MobileQQ/12345/ptt/a.amr")
        put("Android/data/com.tencent.mobileqq/Tencent/MobileQQ/678/ptt/b.slk")
        put("tencent/MobileQQ/12345_bak/ptt/c.amr")
        put("tencent/QQfile_recv/f.pdf")
        val deep = deepClean(openFromHome(2))
        // Of the two thumbs and the two .mp4 files one of each is counted, of the three voice
        // files two are counted, and the .pdf is the one file.
        assertEquals(listOf("图片\n1", "视频\n1", "语音\n2", "文件\n1"), deep.titles())
        val voice = deep.page(2)
        assertEquals(2, rows(voice).size)
        // Row 0 is a.amr, which the long-press delete removes.
        voice.findViewHolderForAdapterPosition(0)!!.itemView.performLongClick()
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertFalse(amr.exists())
        assertEquals(1, rows(voice).size)

        put("xllive/.plugins/a.jpg")
        put("xllive/.plugins/x/b.bmp")
        put("xllive/.plugins/c.txt")
        put("DCIM/.thumbnails/t1")
        val photo = deepClean(openFromHome(4))
        // a.jpg and x/b.bmp are the junk pictures, c.txt is skipped, and the thumbnail file is the
        // one cached picture.
        assertEquals(listOf("垃圾图片\n2", "缓存图片\n1"), photo.titles())
        assertEquals(2, photo.page(0).adapter!!.itemCount)
    }
}
