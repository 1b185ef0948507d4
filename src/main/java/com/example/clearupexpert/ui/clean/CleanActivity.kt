/*
 * Shows a breakdown of cache sizes by category for one of four cleaning types, chosen by the
 * "type" intent extra, and deletes the categories the user checks. onCreate reads the type and,
 * for QQ, WEIXIN and PICTURE, calls a loader. The loader walks fixed folders under Api.PATH, sums
 * file lengths per category, and appends one CacheBean per category to the shared list. It also
 * writes the grand total into clean_tv_cache and clean_tv_cache_unit. The list then goes to
 * CleanAdapter along with the select-all checkbox, the clean button and the total views, so the
 * loader must finish before the adapter is built. The clean button sums the checked items, opens
 * CleanOperateActivity with that size, and runs deleteDirectory on each checked category's
 * folders, matched by item title.
 */
package com.example.clearupexpert.ui.clean

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.example.clearupexpert.R
import com.example.clearupexpert.adapter.CleanAdapter
import com.example.clearupexpert.base.Api
import com.example.clearupexpert.base.BaseActivity
import com.example.clearupexpert.bean.CacheBean
import com.example.clearupexpert.util.AppUtils
import kotlinx.android.synthetic.main.activity_clean.*
import java.io.File
import java.text.DecimalFormat

class CleanActivity : BaseActivity() {
    /**
     * Filled once by the loader for the current type. It is shared by reference with CleanAdapter,
     * the select-all listener and the clean button. Items whose size is zero carry isCheck null,
     * so every selection loop here skips them.
     */
    val list = ArrayList<CacheBean>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The theme must be applied before setContentView to affect the inflated layout. It is
        // only switched on API 21+ devices that AppUtils reports as having a navigation bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (AppUtils.checkDeviceHasNavigationBar(this)) {
                setTheme(R.style.ActivityTheme)
            }
        }
        // The layout must be set before the loaders run, because they write to clean_tv_cache
        // directly through the synthetic view references.
        setContentView(R.layout.activity_clean)
        clean_iv_back.setOnClickListener { finish() }
        // Null when the extra is missing. In that case no branch of the when matches, the list
        // stays empty, and the labels keep their layout defaults.
        val type = this.intent.extras?.getInt("type")
        when (type) {
            QQ -> {
                // The second label goes on clean_tv_file, which opens DeepCleanActivity for the
                // same type.
                clean_tv_title.text = "QQ专清"
                clean_tv_file.text = "深度清理"
                getQQ()
            }
            WEIXIN -> {
                clean_tv_title.text = "微信专清"
                clean_tv_file.text = "微信文件"
                getWeChat()
            }

            // VIDEO only sets labels and runs no loader. The list stays empty, so the clean button
            // always finds a zero total and shows the prompt toast.
            VIDEO -> {
                clean_tv_title.text = "短视频专清"
                clean_tv_file.text = "视频文件"
            }

            PICTURE -> {
                clean_tv_title.text = "图片专清"
                clean_tv_file.text = "深度清理"
                getPhoto()
            }
        }
        clean_tv_file.setOnClickListener {
            // DeepCleanActivity needs a non-null type. Without the extra, this click throws
            // instead of opening the screen.
            if (type == null) throw NullPointerException()
            else DeepCleanActivity.startDeepCleanActivity(this, type)
        }
        // Built after the loader has filled the list, so the adapter sees every item on its first
        // layout pass. The checkbox, button and total views are handed over with the list.
        recyclerView_clean.adapter =
            CleanAdapter(this, list, clean_cb, clean_btn, clean_tv_cache, clean_tv_cache_unit)
        recyclerView_clean.layoutManager = LinearLayoutManager(this)
        // Select-all: copies isChecked into every item whose isCheck is non-null, then redraws all
        // rows. It then recomputes the checked total and mirrors it into the checkbox, button and
        // total views.
        clean_cb.setOnCheckedChangeListener { _, isChecked ->
            for (item in list) {
                // Null marks an empty category. It stays null, so the category can neither be
                // selected nor counted.
                if (item.isCheck != null)
                    item.isCheck = isChecked
            }
            // Notifies the whole range so every visible row picks up its new check state.
            recyclerView_clean.adapter?.notifyItemRangeChanged(0, list.size)

            var size = 0L
            for (item in list) {
                if (item.isCheck == true)
                    size += item.size
            }
            // With nothing checked, the texts fall back to their defaults. clean_tv_cache_unit is
            // not touched in this branch.
            if (size == 0L) {
                clean_btn.text = "一键清理"
                clean_cb.text = "未选中"
                clean_tv_cache.text = "0"
            } else {
                clean_cb.text = "已选中" + formatSize(size)
                clean_btn.text = "一键清理(" + formatSize(size) + ")"
                val text = formatSize(size)
                // Splits the formatted size at its last two characters. For example, "350MB" gives
                // "350" and "MB", and "512 B" gives "512" and " B".
                val number = text.substring(0, text.length - 2)
                val unit = text.substring(text.length - 2, text.length)
                clean_tv_cache.text = number
                clean_tv_cache_unit.text = unit
            }

        }
        // Sums only items whose isCheck is true. A zero total, including every VIDEO case, shows
        // the toast instead of cleaning.
        clean_btn.setOnClickListener {
            var size = 0L
            for (item in list) {
                if (item.isCheck == true)
                    size += item.size
            }
            if (size > 0) {
                // CleanOperateActivity receives the byte total computed above. The deletions below
                // then run inside this click handler on the main thread.
                CleanOperateActivity.startCleanOperateActivity(this, size)
                for (item in list) {
                    // The type picks which title table applies. A title must match the string the
                    // loader used when it built the CacheBean exactly, or a checked item deletes
                    // nothing.
                    when (type) {
                        QQ -> {
                            if (item.isCheck == true) {
                                // These four titles are the rows getQQ appends.
                                when (item.title) {
                                    "头像缓存" -> {
                                        // Each category is cleaned under both the shared-storage
                                        // root and the Android/data root. A folder that does not
                                        // exist is skipped by the exists check.
                                        val file = File(Api.PATH + "/tencent/MobileQQ/head/_hd")
                                        if (file.exists()) {
                                            deleteDirectory(file)
                                        }
                                        val file1 =
                                            File(Api.PATH + "/Android/data/com.tencent.mobileqq/Tencent/MobileQQ/head/_hd")
                                        if (file1.exists()) {
                                            deleteDirectory(file1)
                                        }
                                    }
                                    "图片缓存" -> {
                                        val file = File(Api.PATH + "/tencent/MobileQQ/diskcache")
                                        if (file.exists()) {
                                            deleteDirectory(file)
                                        }
                                        val file1 =
                                            File(Api.PATH + "/Android/data/com.tencent.mobileqq/Tencent/MobileQQ/diskcache")
                                        if (file1.exists()) {
                                            deleteDirectory(file1)
                                        }
                                        // The third folder keeps the deleted set equal to the
                                        // three folders getQQ sums into the image category.
                                        val file2 = File(Api.PATH + "/tencent/MobileQQ/.emotionsm")
                                        if (file2.exists()) {
                                            deleteDirectory(file2)
                                        }
                                    }
                                    "垃圾文件" -> {
                                        val file = File(Api.PATH + "/tencent/MobileQQ/sv_config_resource")
                                        if (file.exists()) {
                                            deleteDirectory(file)
                                        }
                                        val file1 =
                                            File(Api.PATH + "/Android/data/com.tencent.mobileqq/files/ae/sv_config_resources")
                                        if (file1.exists()) {
                                            deleteDirectory(file1)
                                        }
                                    }
                                    "短视频缓存" -> {
                                        val file =
                                            File(Api.PATH + "/tencent/MobileQQ/shortvideo/thumbs")
                                        if (file.exists()) {
                                            deleteDirectory(file)
                                        }
                                        val file1 =
                                            File(Api.PATH + "/Android/data/com.tencent.mobileqq/Tencent/MobileQQ/shortvideo/thumbs")
                                        if (file1.exists()) {
                                            deleteDirectory(file1)
                                        }
                                    }
                                }
                            }
                        }

                        WEIXIN -> {
                            if (item.isCheck == true) {
                                // These titles are the four rows getWeChat appends.
                                when (item.title) {
                                    "垃圾文件" -> {
                                        //tencent/MicroMsg/xlog
                                        //Android/data/com.tencent.mm/MicroMsg/xlog
                                        val file = File(Api.PATH + "/tencent/MicroMsg/xlog")
                                        if (file.exists()) {
                                            deleteDirectory(file)
                                        }
                                        val file1 =
                                            File(Api.PATH + "/Android/data/com.tencent.mm/MicroMsg/xlog")
                                        if (file1.exists()) {
                                            deleteDirectory(file1)
                                        }
                                    }
                                    "其他缓存" -> {
                                        //tencent/MicroMsg/wxacache
                                        //Android/data/com.tencent.mm/MicroMsg/wxacache
                                        val file = File(Api.PATH + "/tencent/MicroMsg/wxacache")
                                        if (file.exists()) {
                                            deleteDirectory(file)
                                        }
                                        val file1 =
                                            File(Api.PATH + "/Android/data/com.tencent.mm/MicroMsg/wxacache")
                                        if (file1.exists()) {
                                            deleteDirectory(file1)
                                        }
                                    }
                                    "缓存表情" -> {
                                        // emoji folders inside the 32-character account folders
                                        val file = File(Api.PATH + "/tencent/MicroMsg")
                                        // listFiles returns null when the folder is missing or
                                        // unreadable, and the null check then skips the scan.
                                        val files = file.listFiles()
                                        if (files != null) {
                                            for (file in files) {
                                                // Only entries whose names are exactly 32 characters
                                                // long are treated as account folders. Their emoji
                                                // subfolder is cleaned, and all other entries are
                                                // ignored.
                                                if (file.name.length == 32) {
                                                    val file1 =
                                                        File(Api.PATH + "/tencent/MicroMsg/" + file.name + "/emoji")
                                                    if (file1.exists()) {
                                                        deleteDirectory(file1)
                                                    }
                                                }
                                            }
                                        }
                                        // The same account scan is repeated on its own under the
                                        // Android/data root.
                                        val file2 = File(Api.PATH + "/Android/data/com.tencent.mm/MicroMsg")
                                        val files1 = file2.listFiles()
                                        if (files1 != null) {
                                            for (file in files1) {
                                                if (file.name.length == 32) {
                                                    val file1 =
                                                        File(Api.PATH + "/Android/data/com.tencent.mm/MicroMsg/" + file.name + "/emoji")
                                                    if (file1.exists()) {
                                                        deleteDirectory(file1)
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    "朋友圈缓存" -> {
                                        // sns folders inside the 32-character account folders
                                        val file = File(Api.PATH + "/Android/data/com.tencent.mm/MicroMsg")
                                        // This category is cleaned only under Android/data, in
                                        // both MicroMsg and cache. These are the same two roots
                                        // getWeChat sums for its sns total.
                                        if (file.exists()){
                                            val files = file.listFiles()
                                            if (files != null) {
                                                for (file in files) {
                                                    if (file.name.length == 32){
                                                        val file1=File(Api.PATH + "/Android/data/com.tencent.mm/MicroMsg/"+file.name+"/sns")
                                                        if (file1.exists()) {
                                                            deleteDirectory(file1)
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                        val file2 = File(Api.PATH + "/Android/data/com.tencent.mm/cache")
                                        if (file2.exists()) {
                                            val files1 = file2.listFiles()
                                            if (files1 != null) {
                                                for (file in files1) {
                                                    if (file.name.length==32){
                                                        val file1=File(Api.PATH + "/Android/data/com.tencent.mm/cache/"+file.name+"/sns")
                                                        if (file1.exists()) {
                                                            deleteDirectory(file1)
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        // No folders are tied to VIDEO, so nothing is deleted for this type.
                        VIDEO -> {
                        }

                        PICTURE -> {
                            if (item.isCheck == true) {
                                // These titles are the two rows getPhoto appends.
                                when (item.title) {
                                    "垃圾图片" -> {
                                        // deleteDirectory removes every file under .plugins, not
                                        // only the image extensions getPhoto counted. The space
                                        // freed can therefore differ from the size shown.
                                        val file = File(Api.PATH + "/xllive/.plugins")
                                        if (file.exists()) {
                                            deleteDirectory(file)
                                        }
                                    }
                                    "缓存图片" -> {
                                        // Every file under .thumbnails is removed, which matches
                                        // getPhoto counting that folder with no extension filter.
                                        val file = File(Api.PATH + "/DCIM/.thumbnails")
                                        if (file.exists()) {
                                            deleteDirectory(file)
                                        }
                                    }
                                }
                            }
                        }
                        else -> {
                        }
                    }
                }

            } else {
                Toast.makeText(this, "请选择需要清理的数据", Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * Type codes carried in the "type" extra. Both when blocks compare against them, so the four
     * values must stay distinct.
     */
    companion object {
        val QQ = 0
        val WEIXIN = 1
        val VIDEO = 2
        val PICTURE = 3
        /**
         * Builds the intent with the "type" extra that onCreate reads, using the calling activity
         * as the context.
         */
        fun startCleanActivity(activity: AppCompatActivity, type: Int) {
            val intent = Intent(activity, CleanActivity::class.java)
            intent.putExtra("type", type)
            activity.startActivity(intent)
        }
    }

    /**
     * Picks the largest unit that holds at least one whole unit, using integer division, so
     * fractions are dropped. For example, 1,610,612,736 bytes gives gb = 1 and "1GB", 5,242,880
     * gives "5MB", and 1,000 gives "1000 B". The unit is always the last two characters, which the
     * callers rely on when they split the string.
     */
    private fun formatSize(size: Long): String {
        // The pattern "0" prints the Long with no decimals and no grouping separators.
        val df = DecimalFormat("0")
        val gb = size / (1024 * 1024 * 1024)
        return if (gb >= 1) {
            df.format(gb) + "GB"
        } else {
            val mb = size / (1024 * 1024)
            if (mb >= 1) {
                df.format(mb) + "MB"
            } else {
                val kb = size / 1024
                if (kb >= 1)
                    df.format(kb) + "KB"
                else
                    (size.toString() + " B")
            }
        }
    }

    /**
     * Recurses depth-first and deletes only regular files. Directories, including the one passed
     * in, are walked but not removed, so the folder tree remains. Results of delete are ignored,
     * and a folder whose listFiles returns null is skipped.
     */
    private fun deleteDirectory(file: File) {
        if (file.isFile) file.delete() else {
            val files = file.listFiles()
            if (files != null) {
                for (file1 in files) {
                    deleteDirectory(file1)
                }
            }
        }
    }

    /**
     * Sums four categories in turn with one running cache counter. After each category, the
     * counter is copied into a per-category value and reset to zero, while sum collects all four
     * for the header. Most folders are counted one level deep by adding each direct child's
     * length, under both the shared-storage root and the Android/data root. A row is appended for
     * every category in the fixed order 垃圾文件, 头像缓存, 图片缓存, 短视频缓存.
     */
    private fun getQQ() {
        var cache = 0L
        var sum = 0L
        var cacheRubbish: Long
        val file = File(Api.PATH + "/tencent/MobileQQ/sv_config_resource")
        if (file.exists()) {
            val files = file.listFiles()
            if (files != null) {
                for (file1 in files) {
                    cache += file1.length()
                }
            }
        }
        val file1 = File(Api.PATH + "/Android/data/com.tencent.mobileqq/files/ae/sv_config_resources")
        if (file1.exists()) {
            val files1 = file1.listFiles()
            if (files1 != null) {
                for (file in files1) {
                    cache += file.length()
                }
            }
        }
        // Snapshot, then reset. Skipping the reset to 0L would carry these bytes into the
        // head-image category that follows.
        cacheRubbish = cache
        sum += cache
        cache = 0L
        val file2 = File(Api.PATH + "/tencent/MobileQQ/head/_hd")
        if (file2.exists()) {
            val files1 = file2.listFiles()
            if (files1 != null) {
                for (file1 in files1) {
                    cache += file1.length()
                }
            }
        }
        val file3 = File(Api.PATH + "/Android/data/com.tencent.mobileqq/Tencent/MobileQQ/head/_hd")
        if (file3.exists()) {
            val files2 = file3.listFiles()
            if (files2 != null) {
                for (file in files2) {
                    cache += file.length()
                }
            }
        }
        val cacheHead = cache
        sum += cache
        cache = 0L
        val file4 = File(Api.PATH + "/tencent/MobileQQ/diskcache")
        if (file4.exists()) {
            val files2 = file4.listFiles()
            if (files2 != null) {
                for (file5 in files2) {
                    cache += file5.length()
                }
            }
        }
        val file5 = File(Api.PATH + "/Android/data/com.tencent.mobileqq/Tencent/MobileQQ/diskcache")
        if (file5.exists()) {
            val files3 = file5.listFiles()
            if (files3 != null) {
                for (file in files3) {
                    cache += file.length()
                }
            }
        }
        // .emotionsm is read two levels deep. Files directly inside add their own length, and each
        // subfolder adds its children's lengths.
        val file6 = File(Api.PATH + "/tencent/MobileQQ/.emotionsm")
        if (file6.exists()) {
            val files3 = file6.listFiles()
            if (files3 != null) {
                for (file7 in files3) {
                    if (file7.isDirectory) {
                        val files4 = file7.listFiles()
                        if (files4 != null) {
                            for (file8 in files4) {
                                cache += file8.length()
                            }
                        }
                    } else
                        cache += file7.length()
                }
            }
        }
        // The image total covers diskcache at both roots plus .emotionsm, the same three folders
        // the clean button removes for 图片缓存.
        val cacheImg = cache
        sum += cache
        cache = 0L
        val file7 = File(Api.PATH + "/tencent/MobileQQ/shortvideo/thumbs")
        if (file7.exists()) {
            val files3 = file7.listFiles()
            if (files3 != null) {
                for (file8 in files3) {
                    cache += file8.length()
                }
            }
        }

        val file8 =
            File(Api.PATH + "/Android/data/com.tencent.mobileqq/Tencent/MobileQQ/shortvideo/thumbs")
        if (file8.exists()) {
            val files4 = file8.listFiles()
            if (files4 != null) {
                for (file in files4) {
                    cache += file.length()
                }
            }
        }
        val cacheVideo = cache
        sum += cache
        val totalSize = formatSize(sum)
        Log.d("test", totalSize)
        // For example, a sum of 0 formats as "0 B" and shows "0" with unit " B". A sum of
        // 3,145,728 shows "3" with "MB".
        if (totalSize.isNotEmpty()) {
            val number = totalSize.substring(0, totalSize.length - 2)
            val unit = totalSize.substring(totalSize.length - 2, totalSize.length)
            clean_tv_cache.text = number
            clean_tv_cache_unit.text = unit
        } else {
            clean_tv_cache.text = "0"
        }
        // A positive size makes the row selectable but unchecked. A zero size stores null, which
        // every selection loop treats as not selectable.
        if (cacheRubbish > 0) {
            val cleanBean = CacheBean(
                R.drawable.icon_delete, "垃圾文件",
                "不含聊天记录,建议清理", cacheRubbish, false
            )
            list.add(cleanBean)
        } else {
            val cleanBean = CacheBean(
                R.drawable.icon_delete, "垃圾文件",
                "不含聊天记录,建议清理", cacheRubbish, null
            )
            list.add(cleanBean)
        }
        if (cacheHead > 0) {
            val cleanBean = CacheBean(
                R.drawable.icon_headshot, "头像缓存",
                "联网可重新下载", cacheHead, false
            )
            list.add(cleanBean)
        } else {
            val cleanBean = CacheBean(
                R.drawable.icon_headshot, "头像缓存",
                "联网可重新下载", cacheHead, null
            )
            list.add(cleanBean)
        }
        if (cacheImg > 0) {
            val cleanBean = CacheBean(
                R.drawable.icon_photo_l, "图片缓存",
                "浏览看点，空间所产生的垃圾", cacheImg, false
            )
            list.add(cleanBean)
        } else {
            val cleanBean = CacheBean(
                R.drawable.icon_photo_l, "图片缓存",
                "浏览看点，空间所产生的垃圾", cacheImg, null
            )
            list.add(cleanBean)
        }
        if (cacheVideo > 0) {
            val cleanBean = CacheBean(
                R.drawable.icon_video_l, "短视频缓存",
                "浏览看点，空间所产生的垃圾", cacheVideo, false
            )
            list.add(cleanBean)
        } else {
            val cleanBean = CacheBean(
                R.drawable.icon_video_l, "短视频缓存",
                "浏览看点，空间所产生的垃圾", cacheVideo, null
            )
            list.add(cleanBean)
        }
    }

    /**
     * Uses the same snapshot-and-reset pattern as getQQ over four categories: xlog files, emoji
     * folders inside 32-character account folders, wxacache, and sns folders under Android/data.
     * Depth differs by category: emoji is read two levels below each account's emoji folder,
     * MicroMsg/<account>/sns three levels, and cache/<account>/sns four levels. Files found at a
     * shallower level add their length directly. Rows are appended as 垃圾文件, 缓存表情, 其他缓存, 朋友圈缓存.
     */
    private fun getWeChat() {
        var cache = 0L
        var sum = 0L
        //垃圾文件tencent/MicroMsg/xlog
        //Android/data/com.tencent.mm/MicroMsg/xlog
        var cacheRubbish: Long
        val file = File(Api.PATH + "/tencent/MicroMsg/xlog")
        if (file.exists()) {
            val files = file.listFiles()
            if (files != null) {
                for (file in files) {
                    cache += file.length()
                }
            }
        }
        val file1 = File(Api.PATH + "/Android/data/com.tencent.mm/MicroMsg/xlog")
        if (file1.exists()) {
            val files1 = file1.listFiles()
            if (files1 != null) {
                for (file in files1) {
                    cache += file.length()
                }
            }
        }
        cacheRubbish = cache
        sum += cache
        cache = 0
        // emoji folders inside the 32-character account folders
        val files = File(Api.PATH + "/tencent/MicroMsg").listFiles()
        if (files != null) {
            for (file in files) {
                // Only names exactly 32 characters long count as account folders, the same filter
                // the clean button applies.
                if (file.name.length == 32) {
                    val files1 =
                        File(Api.PATH + "/tencent/MicroMsg/" + file.name + "/emoji").listFiles()
                    if (files1 != null) {
                        for (file1 in files1) {
                            if (file1.isDirectory) {
                                val files2 = file1.listFiles()
                                if (files2 != null) {
                                    for (file2 in files2) {
                                        cache += file2.length()
                                        Log.d("test", file2.name)
                                    }
                                }
                            } else
                                cache += file1.length()
                        }
                    }
                }
            }
        }
        val file2 = File(Api.PATH + "/Android/data/com.tencent.mm/MicroMsg").listFiles()
        if (file2 != null) {
            for (file1 in file2) {
                if (file1.name.length == 32) {
                    val files1 =
                        File(Api.PATH + "/Android/data/com.tencent.mm/MicroMsg/" + file1.name + "/emoji").listFiles()
                    if (files1 != null) {
                        for (file3 in files1) {
                            if (file3.isDirectory) {
                                val files2 = file3.listFiles()
                                if (files2 != null) {
                                    for (file in files2) {
                                        cache += file.length()
                                        Log.d("test", file.name)
                                    }
                                }
                            } else
                                cache += file3.length()
                        }
                    }
                }
            }
        }
        // Holds the emoji bytes from both roots and feeds the 缓存表情 row.
        val cacheEmoji = cache
        sum += cache
        cache = 0
        val file3 = File(Api.PATH + "/tencent/MicroMsg/wxacache")
        if (file3.exists()) {
            //tencent/MicroMsg/wxacache
            val files3 = file3.listFiles()
            if (files3 != null) {
                for (file in files3) {
                    cache += file.length()
                }
            }

        }
        val file4 = File(Api.PATH + "/Android/data/com.tencent.mm/MicroMsg/wxacache")
        if (file4.exists()) {
            //Android/data/com.tencent.mm/MicroMsg/wxacache
            val files4 = file4.listFiles()
            if (files4 != null) {
                for (file4 in files4) {
                    cache += file4.length()
                }
            }
        }
        // wxacache at both roots is counted one level deep and feeds the 其他缓存 row.
        val cacheOther = cache
        sum += cache
        cache = 0
        // sns folders inside the 32-character account folders

        val file5 = File(Api.PATH + "/Android/data/com.tencent.mm/MicroMsg")
        if (file5.exists()) {
            val files5 = file5.listFiles()
            if (files5 != null) {
                for (file4 in files5) {
                    // Each matching account contributes its sns folder, read up to three levels
                    // deep.
                    if (file4.name.length == 32) {
                        val files6 =
                            File(Api.PATH + "/Android/data/com.tencent.mm/MicroMsg/" + file4.name + "/sns").listFiles()
                        if (files6 != null) {
                            for (file in files6) {
                                if (file.isDirectory) {
                                    val files7 = file.listFiles()
                                    if (files7 != null) {
                                        for (file8 in files7) {
                                            if (file8.isDirectory) {
                                                val files8 = file8.listFiles()
                                                if (files8 != null) {
                                                    for (file9 in files8) {
                                                        Log.d("test", file9.name)
                                                        cache += file9.length()
                                                    }
                                                }
                                            } else
                                                cache += file8.length()
                                        }
                                    }
                                } else
                                    cache += file.length()
                            }
                        }
                    }
                }
            }

        }

        val file6 = File(Api.PATH + "/Android/data/com.tencent.mm/cache")
        if (file6.exists()) {

            val files8 = file6.listFiles()
            if (files8 != null) {
                for (file5 in files8) {
                    // The cache root repeats the account filter, but its sns folders are read one
                    // level deeper than those under MicroMsg.
                    if (file5.name.length==32){
                        val files9 = File(Api.PATH + "/Android/data/com.tencent.mm/cache/" + file5.name + "/sns").listFiles()
                        if (files9 != null) {
                            // The loop variable file6 shadows the outer File named file6, so
                            // inside this loop it refers to each entry of the sns folder.
                            for (file6 in files9) {
                                if (file6.isDirectory){
                                    val files10 = file6.listFiles()
                                    if (files10 != null) {
                                        for (file in files10) {
                                            if (file.isDirectory){
                                                val files11 = file.listFiles()
                                                if (files11 != null) {
                                                    for (file4 in files11) {
                                                        if (file4.isDirectory){
                                                            val files12 = file4.listFiles()
                                                            if (files12 != null) {
                                                                for (file7 in files12) {
                                                                    Log.d("test", file7.name)
                                                                    cache += file7.length()
                                                                }
                                                            }
                                                        }else
                                                            cache += file4.length()
                                                    }
                                                }
                                            }else
                                                cache += file.length()
                                        }
                                    }
                                }else
                                    cache += file6.length()
                            }
                        }
                    }
                }
            }

        }
        // Combines the sns bytes from the MicroMsg and cache roots for the 朋友圈缓存 row.
        val cachePhoto = cache
        sum += cache
        val totalSize = formatSize(sum)
        if (totalSize.isNotEmpty()) {
            val number = totalSize.substring(0, totalSize.length - 2)
            val unit = totalSize.substring(totalSize.length - 2, totalSize.length)
            clean_tv_cache.text = number
            clean_tv_cache_unit.text = unit
        } else {
            clean_tv_cache.text = "0"
        }
        if (cacheRubbish > 0) {
            val cleanBean = CacheBean(
                R.drawable.icon_junkfile, "垃圾文件",
                "不含聊天记录,建议清理", cacheRubbish, false
            )
            list.add(cleanBean)
        } else {
            val cleanBean = CacheBean(
                R.drawable.icon_junkfile, "垃圾文件",
                "不含聊天记录,建议清理", cacheRubbish, null
            )
            list.add(cleanBean)
        }
        if (cacheEmoji > 0) {
            val cleanBean = CacheBean(
                R.drawable.icon_cacheemojis, "缓存表情",
                "浏览聊天记录产生的表情", cacheEmoji, false
            )
            list.add(cleanBean)
        } else {
            val cleanBean = CacheBean(
                R.drawable.icon_cacheemojis, "缓存表情",
                "浏览聊天记录产生的表情", cacheEmoji, null
            )
            list.add(cleanBean)
        }
        if (cacheOther > 0) {
            val cleanBean = CacheBean(
                R.drawable.icon_other_caches, "其他缓存",
                "浏览小程序，公众号产生", cacheOther, false
            )
            list.add(cleanBean)

        } else {
            val cleanBean = CacheBean(
                R.drawable.icon_other_caches, "其他缓存",
                "浏览小程序，公众号产生", cacheOther, null
            )
            list.add(cleanBean)
        }
        if (cachePhoto > 0) {
            val cleanBean = CacheBean(
                R.drawable.icon_circleoffriends_cache, "朋友圈缓存",
                "浏览朋友圈产生的缓存垃圾", cachePhoto, false
            )
            list.add(cleanBean)
        } else {
            val cleanBean = CacheBean(
                R.drawable.icon_circleoffriends_cache, "朋友圈缓存",
                "浏览朋友圈产生的缓存垃圾", cachePhoto, null
            )
            list.add(cleanBean)
        }
    }

    //垃圾图片xllive/.plugins
    //缓存图片DCIM/.thumbnails
    private fun getPhoto() {
        // Sums two picture categories. The first is image files under xllive/.plugins, scanned up
        // to three levels deep and counted only when the name ends in .jpg, .png, .bmp or .webp.
        // The second is every direct child of DCIM/.thumbnails, with no extension filter. Both
        // totals go into the header through formatSize, and the rows are added as 垃圾图片, then 缓存图片.
        var cache = 0L
        var sum = 0L
        var cacheRubbish: Long
        val filePhoto = File(Api.PATH + "/xllive/.plugins")
        // A missing .plugins folder gives a null listing and a zero size for this category.
        val files3 = filePhoto.listFiles()
        if (files3 != null) {
            for (file in files3) {
                if (file.isDirectory) {
                    val files = file.listFiles()
                    if (files != null) {
                        for (file1 in files) {
                            if (file1.isDirectory) {
                                val files1 = file1.listFiles()
                                if (files1 != null) {
                                    for (file2 in files1) {
                                        if (file2.isDirectory) {
                                            val files2 = file2.listFiles()
                                            // At the third level, a folder whose listing fails is
                                            // skipped. Any other folder still reaches the
                                            // extension test and is counted only if its own name
                                            // ends in an image extension.
                                            if (files2 == null) continue
                                        }
                                        // The extension match is case-sensitive, so a name like
                                        // photo.JPG is not counted.
                                        if (file2.name.endsWith(".jpg") || file2.name.endsWith(".png") || file2.name.endsWith(
                                                ".bmp"
                                            ) || file2.name.endsWith(".webp")
                                        )
                                            cache += file2.length()
                                        else
                                            continue
                                    }
                                }
                            } else if (file1.name.endsWith(".jpg") || file1.name.endsWith(".png") || file1.name.endsWith(
                                    ".bmp"
                                ) || file1.name.endsWith(".webp")
                            )
                                cache += file1.length()
                            else
                                continue
                        }
                    }
                } else if (file.name.endsWith(".jpg") || file.name.endsWith(".png") || file.name.endsWith(
                        ".bmp"
                    ) || file.name.endsWith(".webp")
                )
                    cache += file.length()
            }
        }
        // Snapshot and reset, so the thumbnail total below starts from zero.
        cacheRubbish = cache
        sum += cache
        cache = 0
        val fileCache = File(Api.PATH + "/DCIM/.thumbnails")
        // A missing .thumbnails folder gives null here and leaves cacheImg at zero.
        val files2 = fileCache.listFiles()
        if (files2 != null) {
            for (file1 in files2) {
                cache += file1.length()
            }
        }
        val cacheImg = cache
        sum += cache
        val totalSize = formatSize(sum)
        if (totalSize.isNotEmpty()) {
            val number = totalSize.substring(0, totalSize.length - 2)
            val unit = totalSize.substring(totalSize.length - 2, totalSize.length)
            clean_tv_cache.text = number
            clean_tv_cache_unit.text = unit
        } else {
            clean_tv_cache.text = "0"
        }
        // Same rule as the other loaders: a positive size makes a selectable unchecked row, and
        // zero stores isCheck null.
        if (cacheRubbish > 0) {
            val cleanBean = CacheBean(
                R.drawable.icon_delete, "垃圾图片",
                "浏览小程序，公众号产生其他应用偷偷下载的图片", cacheRubbish, false
            )
            list.add(cleanBean)
        } else {
            val cleanBean = CacheBean(
                R.drawable.icon_delete, "垃圾图片",
                "浏览小程序，公众号产生其他应用偷偷下载的图片", cacheRubbish, null
            )
            list.add(cleanBean)
        }
        if (cacheImg > 0) {
            val cleanBean = CacheBean(
                R.drawable.icon_photo_l, "缓存图片",
                "浏览、使用其他应用产生的缓存", cacheImg, false
            )
            list.add(cleanBean)
        } else {
            val cleanBean = CacheBean(
                R.drawable.icon_photo_l, "缓存图片",
                "浏览、使用其他应用产生的缓存", cacheImg, null
            )
            list.add(cleanBean)
        }
    }

}
