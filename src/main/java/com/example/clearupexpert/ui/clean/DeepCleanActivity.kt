/*
 * Builds a tabbed deep-clean screen for one category picked by the launching intent. The
 * categories are chat files found by getQQ or getWeChat, or stray and cached pictures found by
 * getPhoto. onCreate reads the "type" extra and calls at most one of those methods. The chosen
 * method walks folders below Api.PATH, in both the legacy root and the Android/data root, and
 * counts the matching files for each category. For each category it appends a title to titles and
 * a DeepCleanFragment to list, then calls initViewpager, which needs both lists complete because
 * the pager adapter reads them by position.
 */
package com.example.clearupexpert.ui.clean

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.example.clearupexpert.R
import com.example.clearupexpert.base.Api
import com.example.clearupexpert.base.BaseActivity
import com.example.clearupexpert.util.AppUtils
import com.google.android.material.tabs.TabLayout
import java.io.File
import java.util.regex.Pattern

/**
 * [DeepCleanFragment] 的壳 Activity
 */
class DeepCleanActivity : BaseActivity() {
    /**
     * Pager pages in tab order; entry i is labelled by titles[i], so both lists must be appended
     * in step and end up the same size, otherwise getPageTitle can index past the end of titles.
     */
    var list: ArrayList<Fragment> = ArrayList()
    /**
     * Tab labels, each a category name, a newline and that category's file count; for twelve
     * matching images the label ends in "\n12". Filled only by the get* method chosen in onCreate.
     */
    var titles: ArrayList<String> = ArrayList()

    companion object{
        // Opens this screen for one category; type should be one of the CleanActivity constants
        // handled in onCreate, since any other value gives a screen without tabs.
        fun startDeepCleanActivity(activity:AppCompatActivity,type:Int){
            val intent = Intent(activity, DeepCleanActivity::class.java)
            intent.putExtra("type",type)
            activity.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The theme is switched after super.onCreate but before setContentView so that the
        // inflated layout picks it up. It applies only on API 21 and above, and only where
        // AppUtils reports a navigation bar.
        if(Build.VERSION_CODES.LOLLIPOP <= Build.VERSION.SDK_INT
            && AppUtils.checkDeviceHasNavigationBar(this)){
            setTheme(R.style.ActivityTheme)
        }
        setContentView(R.layout.activity_deep_clean)
        // Null when the activity was started without extras; if extras exist but lack "type",
        // getInt yields 0. Either value only produces tabs if it equals one of the three constants
        // below.
        val type:Int? = intent.extras?.getInt("type")
        // Each branch fills titles and list and attaches the pager itself, so an unmatched type
        // leaves the ViewPager with no adapter and the TabLayout with no tabs.
        when(type){
            CleanActivity.WEIXIN->getWeChat()
            CleanActivity.QQ->getQQ()
            CleanActivity.PICTURE->getPhoto()
        }
        // 退出
        findViewById<ImageView>(R.id.deep_clean_back).setOnClickListener {
            finish()
        }
    }

    private fun initViewpager(){
        // FragmentPagerAdapter asks for count, pages and titles by position whenever the pager
        // needs them, so it sees whatever list and titles hold at that moment; the get* methods
        // finish filling both before calling here and add nothing afterwards.
        findViewById<ViewPager>(R.id.viewpager_deep_clean).adapter = object : FragmentPagerAdapter(supportFragmentManager){
            override fun getItem(position: Int): Fragment {
                return list[position]
            }

            override fun getCount(): Int {
                return list.size
            }

            override fun getPageTitle(position: Int): CharSequence? {
                return titles[position]
            }

        }
        // 设置Tab和ViewPager
        findViewById<TabLayout>(R.id.tabLayout_deep_clean).setupWithViewPager(findViewById<ViewPager>(R.id.viewpager_deep_clean))
    }

    /**
     * Counts chat files in four categories, adding the legacy /tencent tree and the Android/data
     * tree into one total per category. It then adds four tabs in the order image, video, voice,
     * file, each with the fragment that lists the same files.
     */
    private fun getQQ() {
        var videoNum = 0;
        var imageNum = 0;
        var voiceNum = 0;
        var fileNum = 0;
        // 小视频部分的缩略图和视频
        val file1 = File(Api.PATH + "/tencent/MobileQQ/shortvideo")
        val list1 = file1.listFiles()
        // Inside shortvideo only the "thumbs" child supplies images (.jpg), and every other
        // subfolder supplies videos (.mp4); files lying directly in shortvideo are not counted.
        // Example: shortvideo/thumbs/a.jpg adds 1 image and shortvideo/x/b.mp4 adds 1 video.
        if (file1.exists()&&list1!=null){
            list1.forEach {
                if (it.name == "thumbs"){
                    it.listFiles()?.forEach {imageFile->
                        if (imageFile.name.endsWith(".jpg"))
                            imageNum ++
                    }
                } else if (it.name != "thumbs" && it.isDirectory){
                    it.listFiles()?.forEach {videoFile->
                        if (videoFile.name.endsWith(".mp4"))
                            videoNum ++
                    }

                }
            }
        }
        // Android/data 下的目录
        val file2 = File(Api.PATH + "/Android/data/com.tencent.mobileqq/Tencent/MobileQQ/shortvideo")
        // Same rules as the block above, applied to the Android/data copy of shortvideo, adding to
        // the same two counters.
        if (file2.exists()){
            file2.listFiles()?.forEach {
                if (it.name == "thumbs"){
                    it.listFiles()?.forEach {imageFile->
                        if (imageFile.name.endsWith(".jpg"))
                            imageNum ++
                    }
                }
                else if (it.name != "thumbs" && it.isDirectory){
                    it.listFiles()?.forEach {videoFile->
                        if (videoFile.name.endsWith(".mp4"))
                            videoNum++
                    }
                }
            }
        }

        //语音
        val file3 = File(Api.PATH + "/tencent/MobileQQ")
        // Voice clips live in <account>/ptt below MobileQQ, where only folders whose names are all
        // digits count as accounts. Names ending in .amr or .slk are counted, so
        // MobileQQ/12345/ptt/a.amr adds 1.
        if (file3.exists()&&
            file3.listFiles()!=null){
            file3.listFiles()?.forEach { it1 ->
                if (isNumeric(it1.name)){
                    val file3 = File(Api.PATH + "/tencent/MobileQQ" + "/" + it1.name + "/ptt")
                    if (file3.listFiles()!=null){
                        file3.listFiles()?.forEach {
                            if (it.name.endsWith(".amr")||it.name.endsWith(".slk"))
                                voiceNum ++
                        }
                    }
                }
            }
        }

        // Android/data 下的目录
        val file4 = File(Api.PATH + "/Android/data/com.tencent.mobileqq/Tencent/MobileQQ")
        // Repeats the ptt voice count under the Android/data root with the same digit-only account
        // rule.
        if (file4.exists()){
            file4.listFiles()?.forEach {
                if (isNumeric(it!!.name)){
                    val file5 = File(Api.PATH + "/Android/data/com.tencent.mobileqq/Tencent/MobileQQ" + "/" + it.name + "/ptt")
                    file5.listFiles()?.forEach {
                        if (it.name.endsWith(".amr")||it.name.endsWith(".slk"))
                            voiceNum ++
                    }
                }
            }
        }


        // Only regular files directly inside QQfile_recv count as received files; subfolders are
        // neither counted nor entered. The Android/data copy below adds to the same total.
        val file6 = File(Api.PATH + "/tencent/QQfile_recv")
        if (file6.exists()&&file6.listFiles()!=null){
            file6.listFiles()?.forEach {
                if (it.isFile){
                    fileNum ++
                }
            }
        }
        val file7 = File(Api.PATH + "/Android/data/com.tencent.mobileqq/Tencent/QQfile_recv")
        if (file7.exists()){
            file7.listFiles()?.forEach {
                if (it.isFile){
                    fileNum ++
                }
            }
        }
        // Title order must match the fragment order below because initViewpager pairs them by
        // index.
        titles.add("图片\n"+imageNum)
        titles.add("视频\n"+videoNum)
        titles.add("语音\n"+voiceNum)
        titles.add("文件\n"+fileNum)
        list.add(DeepCleanFragment.newInstance("qq", "image"))
        list.add(DeepCleanFragment.newInstance("qq", "video"))
        list.add(DeepCleanFragment.newInstance("qq", "voice"))
        list.add(DeepCleanFragment.newInstance("qq", "file"))
        initViewpager()
    }

    /**
     * matches() tests the entire string against [0-9]*, so the whole name must be digits: "12345"
     * passes and "12a" fails. Because * allows zero digits, a name with no characters also passes.
     */
    fun isNumeric(str: String): Boolean {
        val pattern: Pattern = Pattern.compile("[0-9]*")
        return pattern.matcher(str).matches()
    }

    /**
     * Counts chat files in the MicroMsg account folders of both roots and feeds four tabs in the
     * same order as getQQ. A child folder is treated as an account only if its name is exactly 32
     * characters long.
     */
    private fun getWeChat() {
        var videoNum = 0
        var imageNum = 0
        var voiceNum = 0
        var fileNum = 0
        val file2 = File(Api.PATH + "/tencent/MicroMsg")
        val list2 = file2.listFiles()
        list2?.withIndex()?.forEach {
            // Each account's video folder holds both kinds of media with no recursion: .jpg files
            // count as images and .mp4 files count as videos.
            if (it.value.name.length == 32) {
                var file =
                    File(Api.PATH + "/tencent/MicroMsg/" + it.value.name + "/video")
                val list1 = file.listFiles()
                list1?.withIndex()?.forEach {
                    if (it.value.name.endsWith(".jpg"))
                        imageNum ++
                    else if (it.value.name.endsWith(".mp4"))
                        videoNum ++
                }
                file =
                    File(Api.PATH + "/tencent/MicroMsg/" + it.value.name + "/voice2")
                val list3 = file.listFiles()
                // Voice files sit exactly two folder levels below voice2 and only .amr is matched;
                // voice2/ab/cd/x.amr counts, but voice2/ab/x.amr does not.
                list3?.withIndex()?.forEach {
                    if (it.value.isDirectory) {
                        val list4 = it.value.listFiles()
                        list4?.withIndex()?.forEach {
                            if (it.value.isDirectory) {
                                val list5 = it.value.listFiles()
                                list5?.withIndex()?.forEach {
                                    if (it.value.name.endsWith(".amr"))
                                        voiceNum ++
                                }
                            }
                        }
                    }
                }
            }

        }
        // Applies the same account, video and voice2 rules to the Android/data root, adding to the
        // same counters.
        val file3 = File(Api.PATH + "/Android/data/com.tencent.mm/MicroMsg")
        val list3 = file3.listFiles()
        list3?.withIndex()?.forEach {
            if (it.value.name.length == 32) {
                var file =
                    File(Api.PATH + "/Android/data/com.tencent.mm/MicroMsg" + "/" + it.value.name + "/video")
                val list1 = file.listFiles()
                list1?.withIndex()?.forEach {
                    if (it.value.name.endsWith(".jpg"))
                        imageNum ++
                    else if (it.value.name.endsWith(".mp4"))
                        videoNum ++
                }
                file =
                    File(Api.PATH + "/Android/data/com.tencent.mm/MicroMsg" + "/" + it.value.name + "/voice2")
                val list2 = file.listFiles()
                list2?.withIndex()?.forEach {
                    if (it.value.isDirectory) {
                        val list3 = it.value.listFiles()
                        list3?.withIndex()?.forEach {
                            if (it.value.isDirectory) {
                                val list4 = it.value.listFiles()
                                list4?.withIndex()?.forEach {
                                    if (it.value.name.endsWith(".amr"))
                                        voiceNum ++
                                }
                            }
                        }
                    }
                }
            }
        }

        // Only regular files directly inside each root's Download folder are counted as files.
        val file4 = File(Api.PATH + "/tencent/MicroMsg/Download")
        val list4 = file4.listFiles()
        list4?.withIndex()?.forEach {
            if (it.value.isFile)
                fileNum ++
        }
        val file5 = File(Api.PATH + "/Android/data/com.tencent.mm/MicroMsg/Download")
        val list5 = file5.listFiles()
        list5?.withIndex()?.forEach {
            if (it.value.isFile)
                fileNum ++
        }
        titles.add("图片\n"+ imageNum)
        titles.add("视频\n"+ videoNum)
        titles.add("语音\n"+ voiceNum)
        titles.add("文件\n"+ fileNum)
        list.add(DeepCleanFragment.newInstance("wechat", "image"))
        list.add(DeepCleanFragment.newInstance("wechat", "video"))
        list.add(DeepCleanFragment.newInstance("wechat", "voice"))
        list.add(DeepCleanFragment.newInstance("wechat", "file"))
        initViewpager()
    }

    /**
     * Builds two picture tabs. The first counts stray images up to three levels below
     * /xllive/.plugins, and the second counts every entry of /DCIM/.thumbnails as a cached image.
     * The counters are Long, but they are appended to the titles the same way as the Int counts in
     * the other methods.
     */
    private fun getPhoto() {
        var dirtyImageNum:Long = 0
        var cacheImageNum:Long = 0
        //垃圾图片
        val dirtyImageFile = File(Api.PATH + "/xllive/.plugins")
        if (dirtyImageFile.isDirectory){
            val list = dirtyImageFile.listFiles()
            if (list!=null) {
                // An entry counts when its name ends in .jpg, .png, .bmp or .webp at depth one,
                // two or three, and nothing below depth three is entered. At depth three a folder
                // counts too, if its name has such an ending and it can be listed. Example:
                // .plugins/a/b/c.png counts but .plugins/a/b/c/d.png does not.
                for (it in list) {
                    if (it.isDirectory) {
                        val list1 = it.listFiles()
                        if (list1 != null) {
                            for (it1 in list1) {
                                if (it1.isDirectory) {
                                    val list2 = it1.listFiles()
                                    if (list2 != null) {
                                        for (it2 in list2) {

                                            if (it2.isDirectory) {
                                                val list3 = it2.listFiles()
                                                if (list3 != null) {
                                                    if (it2.name.endsWith(".jpg") ||
                                                        it2.name.endsWith(".png") ||
                                                        it2.name.endsWith(".bmp") ||
                                                        it2.name.endsWith(".webp")) {
                                                        dirtyImageNum ++
                                                    }
                                                }
                                            } else {
                                                if (it2.name.endsWith(".jpg") ||
                                                    it2.name.endsWith(".png") ||
                                                    it2.name.endsWith(".bmp") ||
                                                    it2.name.endsWith(".webp")) {
                                                    dirtyImageNum ++
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    if (it1.name.endsWith(".jpg") ||
                                        it1.name.endsWith(".png") ||
                                        it1.name.endsWith(".bmp") ||
                                        it1.name.endsWith(".webp") ) {
                                        dirtyImageNum ++
                                    }
                                }
                            }
                        }
                    } else{
                        if (it.name.endsWith(".jpg") ||
                            it.name.endsWith(".png") ||
                            it.name.endsWith(".bmp") ||
                            it.name.endsWith(".webp")) {
                            dirtyImageNum ++
                        }
                    }
                }
            }
        }
        //缓存图片
        val cacheImageFile = File(Api.PATH + "/DCIM/.thumbnails")
        // Every entry is counted whatever its name or type, so subfolders count too; a folder that
        // cannot be listed gives 0.
        val cacheList = cacheImageFile.listFiles()
        if(cacheList != null) {
            for (it in cacheList) {
                cacheImageNum++
            }
        }
        // Only two tabs here; titles and fragments again pair by index.
        titles.add("垃圾图片\n"+ dirtyImageNum)
        titles.add("缓存图片\n"+ cacheImageNum)
        list.add(DeepCleanFragment.newInstance("photo", "image"))
        list.add(DeepCleanFragment.newInstance("photo", "cache"))
        initViewpager()
    }

}
