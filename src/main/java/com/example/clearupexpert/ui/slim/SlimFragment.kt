/*
 * Shows how much device storage is used and four cache-size tiles, and can load native express
 * ads. Each onResume reads external-storage totals from StatFs into two text views. getQQ,
 * getWeChat, getVideo and getPhoto then walk fixed directories under Api.PATH, and their formatted
 * totals fill list_content in list_title order for a two-column SlimAdapter grid. The status
 * stored in SharedPreferencesUtil chooses between a static image and a one-ad request, whose
 * result comes back through the listener callbacks implemented here. getVideo and getFileSize
 * share cacheSize, and every directory walk runs synchronously inside onResume.
 */
package com.example.clearupexpert.ui.slim

import android.os.Bundle
import android.os.Environment
import android.os.StatFs
import android.text.format.Formatter
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.elsalio.adapter.ExpressAdAdapter
import com.example.clearupexpert.R
import com.example.clearupexpert.adapter.SlimAdapter
import com.example.clearupexpert.base.Api
import com.example.clearupexpert.ui.clean.SpeedUpActivity
import com.example.clearupexpert.util.SharedPreferencesUtil
import com.qq.e.ads.nativ.ADSize
import com.qq.e.ads.nativ.NativeExpressAD
import com.qq.e.ads.nativ.NativeExpressADView
import com.qq.e.comm.util.AdError

import java.io.File
import java.text.DecimalFormat
import java.util.Locale

import kotlin.jvm.JvmStatic

/**
 * These hold the same strings as the companion's ARG_PARAM1 and ARG_PARAM2, so newInstance and
 * onCreate agree on the bundle keys whichever pair a reference resolves to.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * A simple [Fragment] subclass.
 * Use the [SlimFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class SlimFragment : Fragment(), NativeExpressAD.NativeExpressADListener {
    /**
     * Read from the arguments bundle in onCreate. They stay null when the fragment has no
     * arguments or a key is absent.
     */
    private var param1: String? = null
    private var param2: String? = null
    /**
     * Running byte total that getFileSize adds to. getVideo resets it to 0 and formats it once its
     * walk ends.
     */
    private var cacheSize: Long = 0
    /**
     * Holds the formatted sizes in list_title order. It is cleared at each onResume, so it holds
     * exactly four entries once that method fills it.
     */
    private val list_content = ArrayList<String>()
    /**
     * Collects every ad view delivered to onADLoaded, across all loads. The same list object is
     * handed to ExpressAdAdapter.
     */
    private var list_view = ArrayList<NativeExpressADView>()
    /**
     * A new instance is created on each onResume while the stored status is 1, and each one issues
     * its own request.
     */
    private var nativeExpressAD: NativeExpressAD? = null
    /**
     * Destroyed in onDestroy when non-null.
     */
    private var nativeExpressADView: NativeExpressADView? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_slim, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The cast requires the host activity to be an AppCompatActivity; any other host makes a
        // click throw ClassCastException.
        requireView().findViewById<TextView>(R.id.slim_tv_speedup).setOnClickListener {
            SpeedUpActivity.startSpeedUpActivity(context as AppCompatActivity)
        }
    }

    /**
     * Everything below is recomputed on every resume, so returning to the fragment refreshes all
     * sizes and may request another ad.
     */
    override fun onResume() {
        super.onResume()

        //获取手机存储器信息
        val rootpath = Environment.getExternalStorageDirectory().path
        // StatFs describes the file system holding the external storage root; the sizes below are
        // block counts multiplied by block size.
        val stat = StatFs(rootpath)

        //获取可用空间和总空间
        val blockSize = stat.blockSizeLong
        val availableBlock = stat.availableBlocksLong
        val totalBlock = stat.blockCountLong

        // Multiplying in Long avoids Int overflow. For example, 4096-byte blocks with 15,000,000
        // total and 5,000,000 free give 61,440,000,000 and 20,480,000,000 bytes.
        var total_size = blockSize * totalBlock
        var left_size = blockSize * availableBlock

        // Formatter picks its own units and rounding, independently of formatSize below, so these
        // figures need not match the tile sizes.
        var size1 = Formatter.formatFileSize(context, left_size) //可用空间大小
        val size2 = Formatter.formatFileSize(context, total_size) //总空间大小
        Log.d("test",""+availableBlock)
        Log.d("test",""+totalBlock)

        // Converting to Double keeps the fraction. With 5,000,000 free of 15,000,000 the ratio is
        // 0.333…, where Long division would give 0.
        var progress = availableBlock/totalBlock.toDouble()
        Log.d("test",""+progress)

        val slim_size = requireView().findViewById<TextView>(R.id.slim_tv_size)
        slim_size.text = "手机空间还剩$size1($size2)"

        val slim_percent = requireView().findViewById<TextView>(R.id.slim_tv_percent)
        // The used percent is 100 minus the truncated free percent. For example, 0.3333 × 100 =
        // 33.33, which truncates to 33 and shows 67%.
        slim_percent.text = "手机已使用" + (100 - (100 * progress).toInt())+ "%"

        // Each call walks its directories synchronously and returns an already formatted string
        // such as 12MB.
        var qq_size = getQQ()
        var wechat_size = getWeChat()
        var video_size = getVideo()
        var photo_size = getPhoto()

        // Start from an empty list so repeated resumes do not append stale entries
        list_content.clear()
        list_content.add(qq_size)
        list_content.add(wechat_size)
        list_content.add(video_size)
        list_content.add(photo_size)

        // The titles follow the same order as the four add calls above, which is how each size
        // lines up with its title.
        val list_title = listOf("QQ","微信","视频","相册")
        val slim_rv = requireView().findViewById<RecyclerView>(R.id.recyclerview_slim)
        slim_rv.adapter = SlimAdapter(activity!!, list_title, list_content)
        // Two columns arrange the four tiles as a 2 × 2 grid.
        slim_rv.layoutManager = GridLayoutManager(activity,2)

        // 0 is also what getSTATUS returns when nothing was stored. Any value other than 0 or 1
        // matches neither branch and leaves both ad views as the layout defines them.
        when(SharedPreferencesUtil.getSTATUS(activity!!))
        {
            0 -> {
                val slim_iv = requireView().findViewById<ImageView>(R.id.iv_slim_ad)
                slim_iv.visibility = View.VISIBLE
                val slim_ad_rv = requireView().findViewById<RecyclerView>(R.id.recyclerview_slim_ad)
                slim_ad_rv.visibility = View.GONE
            }
            1 -> {
                nativeExpressAD = NativeExpressAD(activity,getMyADSize(),Api.AD_INFO_ID_6,this)
                // Requests one ad. The answer arrives later in onADLoaded or onNoAD, not within
                // this call.
                nativeExpressAD!!.loadAD(1)
            }
        }
    }

    private fun getMyADSize(): ADSize {
        // Full width, with the height left to the ad through the AUTO_HEIGHT constant.
        return ADSize(ADSize.FULL_WIDTH, ADSize.AUTO_HEIGHT)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Only this field is destroyed here; this method does not touch the views collected in
        // list_view.
        if (nativeExpressADView != null) {
            nativeExpressADView!!.destroy()
        }
    }

    /**
     * Adds the length() of every direct entry in a fixed set of directories, several of them
     * checked under both the older Api.PATH layout and the Android/data layout, then formats the
     * sum. Subdirectories are not walked, except one level under .emotionsm. For example, entries
     * of 300 KB and 724 KB in one folder and nothing elsewhere give 1,048,576 bytes, shown as 1MB.
     */
    private fun getQQ(): String {
        var qq_files_size: Long = 0

        var file = File(Api.PATH+"/tencent/MobileQQ/sv_config_resource")
        // A missing directory skips its block, and a null from listFiles, as for an unreadable
        // directory, adds nothing either.
        if(file.exists()) {

            var files = file.listFiles()

            if(files!=null) {
                for (single_file in files) {

                    qq_files_size += single_file.length()

                }
            }
        }

        file = File(Api.PATH+"/Android/data/com.tencent.mobileqq/files/ae/sv_config_resources")
        if(file.exists()) {

            var files = file.listFiles()

            if(files!=null) {
                for (single_file in files) {

                    qq_files_size += single_file.length()

                }
            }
        }

        file = File(Api.PATH+"/tencent/MobileQQ/head/_hd")
        if(file.exists()) {

            var files = file.listFiles()
            var head_size: Long = 0

            if(files!=null) {
                for (single_file in files) {

                    head_size += single_file.length()

                }
            }
            qq_files_size += head_size
        }

        file = File(Api.PATH+"/Android/data/com.tencent.mobileqq/Tencent/MobileQQ/head/_hd")
        if(file.exists()) {

            var files = file.listFiles()
            var head_size: Long = 0

            if(files!=null) {
                for (single_file in files) {

                    head_size += single_file.length()

                }
            }
            qq_files_size += head_size
        }

        file = File(Api.PATH+"/tencent/MobileQQ/diskcache")
        if(file.exists()) {

            var files = file.listFiles()
            var files_e_size: Long = 0

            if(files!=null) {
                for (single_file in files) {

                    files_e_size += single_file.length()

                }
            }
            qq_files_size += files_e_size
        }

        file = File(Api.PATH+"/Android/data/com.tencent.mobileqq/Tencent/MobileQQ/diskcache")
        if(file.exists()) {

            var files = file.listFiles()
            var files_e_size: Long = 0

            if(files!=null) {
                for (single_file in files) {

                    files_e_size += single_file.length()

                }
            }
            qq_files_size += files_e_size
        }

        // This is the only place getQQ descends one level. Directory entries contribute their
        // children's lengths, and plain files contribute their own.
        file = File(Api.PATH+"/tencent/MobileQQ/.emotionsm")
        if(file.exists()) {

            var files = file.listFiles()
            var files_e_size: Long = 0

            if(files!=null) {
                for (single_file in files) {

                    if(single_file.isDirectory) {

                        var single_files = single_file.listFiles()

                        if(single_files!=null) {
                            for (s_file in single_files) {
                                files_e_size = files_e_size + s_file.length()
                            }
                        }
                    }
                    else {
                        files_e_size = files_e_size + single_file.length()
                    }

                }
            }
            qq_files_size += files_e_size
        }

        file = File(Api.PATH+"/tencent/MobileQQ/shortvideo/thumbs")
        if(file.exists()) {

            var files = file.listFiles()
            var files_c_size: Long = 0

            if(files!=null) {
                for (single_file in files) {

                    files_c_size += single_file.length()

                }
            }
            qq_files_size += files_c_size
        }

        file = File(Api.PATH+"/Android/data/com.tencent.mobileqq/Tencent/MobileQQ/shortvideo/thumbs")
        if(file.exists()) {

            var files = file.listFiles()
            var files_c_size: Long = 0

            if(files!=null) {
                for (single_file in files) {

                    files_c_size += single_file.length()

                }
            }
            qq_files_size += files_c_size
        }

        return formatSize(qq_files_size)
    }

    /**
     * Sums several fixed folders under both the older Api.PATH layout and the Android/data layout.
     * xlog and wxacache count direct entries only, and emoji folders count up to two levels. sns
     * trees under Android/data count three or four levels below each sns folder. Only subfolders
     * whose names are exactly 32 characters long are searched for emoji and sns, and the grand
     * total is formatted once at the end.
     */
    private fun getWeChat(): String {
        var wechat_files_size: Long = 0

        var file = File(Api.PATH+"/tencent/MicroMsg/xlog")
        if(file.exists()) {

            var files = file.listFiles()
            var body_size: Long = 0

            if(files!=null) {
                for (single_file in files) {

                    body_size =  body_size + single_file.length()

                }
            }
            wechat_files_size += body_size
        }

        file = File(Api.PATH+"/Android/data/com.tencent.mm/MicroMsg/xlog")
        if(file.exists()) {

            var files = file.listFiles()
            var body_size: Long = 0

            if(files!=null) {
                for (single_file in files) {

                    body_size =  body_size + single_file.length()

                }
            }
            wechat_files_size += body_size
        }

        file = File(Api.PATH+"/tencent/MicroMsg")
        // No exists() check is needed here. listFiles on a missing folder returns null, and the
        // null check below turns that into a zero contribution.
        var files = file.listFiles()
        var emoji_size: Long = 0

        if(files!=null) {

            for(single_file in files)
            {
                // Any name of exactly 32 characters qualifies, whatever its characters, and its
                // emoji subfolder is listed. Folders with any other name length are skipped.
                if(single_file.name.length==32)
                {

                    var single_files = File(Api.PATH+"/tencent/MicroMsg/"+single_file.name+"/emoji").listFiles()
                    if(single_files!=null)
                    {
                        for(s_file in single_files)
                        {
                            // Directories inside emoji add their children's lengths, one level
                            // only; plain files add their own length.
                            if(s_file.isDirectory)
                            {
                                var m_files = s_file.listFiles()
                                if(m_files!=null)
                                {
                                    for(m_file in m_files)
                                    {
                                        emoji_size =  emoji_size + m_file.length()
                                        Log.d("test",m_file.name)
                                    }
                                }

                            }
                            else
                            {
                                emoji_size =  emoji_size + s_file.length()
                            }

                        }

                    }
                }
            }
        }

        // Runs the same 32-character emoji walk for the Android/data location and adds into the
        // same emoji_size, which is added to the total once, below.
        files = File(Api.PATH+"/Android/data/com.tencent.mm/MicroMsg").listFiles()

        if(files!=null) {

            for(single_file in files)
            {
                if(single_file.name.length==32)
                {
                    var single_files = File(Api.PATH+"/Android/data/com.tencent.mm/MicroMsg/"+single_file.name+"/emoji").listFiles()
                    if(single_files!=null)
                    {
                        for(s_file in single_files)
                        {
                            if(s_file.isDirectory)
                            {
                                var m_files = s_file.listFiles()
                                if(m_files!=null)
                                {
                                    for(m_file in m_files)
                                    {
                                        emoji_size =  emoji_size + m_file.length()
                                        Log.d("test",m_file.name)
                                    }
                                }

                            }
                            else
                            {
                                emoji_size =  emoji_size + s_file.length()
                            }

                        }

                    }
                }
            }
        }
        wechat_files_size += emoji_size

        file = File(Api.PATH+"/tencent/MicroMsg/wxacache")
        if(file.exists()) {

            var files = file.listFiles()
            var cache_size: Long = 0

            if(files!=null) {
                for (single_file in files) {

                    cache_size += single_file.length()

                }
            }
            wechat_files_size += cache_size
        }

        file = File(Api.PATH+"/Android/data/com.tencent.mm/MicroMsg/wxacache")
        if(file.exists()) {

            var files = file.listFiles()
            var cache_size: Long = 0

            if(files!=null) {
                for (single_file in files) {

                    cache_size += single_file.length()

                }
            }
            wechat_files_size += cache_size
        }

        // Only the Android/data location is walked for sns. Each sns folder is walked three levels
        // deep, adding the lengths of the deepest entries plus any non-directory met on the way.
        file = File(Api.PATH+"/Android/data/com.tencent.mm/MicroMsg")
        if(file.exists()) {

            var files = file.listFiles()
            var sns_size: Long = 0

            if(files!=null) {
                for (single_file in files) {

                    if(single_file.name.length==32)
                    {
                        var single_files = File(Api.PATH+"/Android/data/com.tencent.mm/MicroMsg/"+single_file.name+"/sns").listFiles()

                        if(single_files!=null)
                        {
                            for(s_file in single_files)
                            {
                                if(s_file.isDirectory)
                                {
                                    val y_files = s_file.listFiles()

                                    if(y_files!=null)
                                    {
                                        for(y_file in y_files)
                                        {
                                            if(y_file.isDirectory)
                                            {
                                                var ys_files = y_file.listFiles()

                                                if(ys_files!=null)
                                                {
                                                    for(ys_file in ys_files)
                                                    {
                                                        Log.d("test",ys_file.name)
                                                        sns_size = sns_size + ys_file.length()
                                                    }
                                                }
                                            }
                                            else
                                            {
                                                sns_size = sns_size + y_file.length()
                                            }

                                        }
                                    }
                                }
                                else
                                {
                                    sns_size = sns_size + s_file.length()
                                }

                            }
                        }
                    }

                }
            }
            wechat_files_size += sns_size
        }

        // Follows the same pattern under the cache folder, one level deeper. sns_size here is a
        // fresh local, separate from the previous block's.
        file = File(Api.PATH+"/Android/data/com.tencent.mm/cache")
        if(file.exists()) {

            var files = file.listFiles()
            var sns_size = 0.toLong()

            if(files!=null) {
                for (single_file in files) {

                    if(single_file.name.length==32)
                    {
                        var single_files = File(Api.PATH+"/Android/data/com.tencent.mm/cache/"+single_file.name+"/sns").listFiles()

                        if(single_files!=null)
                        {
                            for(s_file in single_files)
                            {
                                if(s_file.isDirectory)
                                {
                                    val y_files = s_file.listFiles()

                                    if(y_files!=null)
                                    {
                                        for(y_file in y_files)
                                        {
                                            if(y_file.isDirectory)
                                            {
                                                var ys_files = y_file.listFiles()

                                                if(ys_files!=null)
                                                {
                                                    for(ys_file in ys_files)
                                                    {
                                                        if(ys_file.isDirectory)
                                                        {
                                                            var yss_files = ys_file.listFiles()

                                                            if(yss_files!=null)
                                                            {
                                                                for(yss_file in yss_files)
                                                                {

                                                                        Log.d("test",yss_file.name)
                                                                        sns_size =  sns_size + yss_file.length()

                                                                }
                                                            }

                                                        }
                                                        else
                                                        {
                                                            sns_size =  sns_size + ys_file.length()
                                                        }
                                                    }
                                                }
                                            }
                                            else
                                            {
                                                sns_size =  sns_size + y_file.length()
                                            }

                                        }
                                    }
                                }
                                else
                                {
                                    sns_size =  sns_size + s_file.length()
                                }

                            }
                        }
                    }

                }
            }
            wechat_files_size += sns_size
        }

        return formatSize(wechat_files_size)
    }

    /**
     * Adds f's size to cacheSize, walking directories recursively. A path that is neither a file
     * nor a directory, such as a missing one, adds nothing. It never resets cacheSize, so the
     * caller must zero it before starting a new count.
     */
    fun getFileSize(f: File): Unit { //取得文件夹大小
        when {
            f.isFile -> {
                cacheSize += f.length()
            }
            f.isDirectory-> {
                // listFiles returns null for a directory that cannot be listed, and that directory
                // is skipped. The recursion depth grows with folder depth.
                val flist = f.listFiles()
                flist?.let {
                    for (i in flist.indices) {
                        getFileSize(flist[i])
                    }
                }
            }

        }
    }

    /**
     * Unlike the other tiles, this walks each listed app cache folder recursively through
     * getFileSize, so files at any depth count. A missing folder and one that cannot be listed
     * both add nothing.
     */
    private fun getVideo(): String {
        // getFileSize accumulates into cacheSize, so start each count from zero
        cacheSize = 0

        var file = File(Api.PATH+"/Android/data/com.ss.android.ugc.aweme/cache")
        if(file.exists()) {
            var files = file.listFiles()

            if(files!=null) {
                for (single_file in files) {

                    // Each entry is passed separately, so the cache folder itself never reaches
                    // getFileSize and its own length() is not added.
                    getFileSize(single_file)

                }
            }
        }

        file = File(Api.PATH+"/Android/data/com.tencent.weishi/cache")
        if(file.exists()) {
            var files = file.listFiles()

            if(files!=null) {
                for (single_file in files) {

                    getFileSize(single_file)
                }
            }
        }

        file = File(Api.PATH+"/Android/data/com.ss.android.ugc.live/cache")
        if(file.exists()) {
            var files = file.listFiles()

            if(files!=null) {
                for (single_file in files) {

                    getFileSize(single_file)
                }
            }
        }

        file = File(Api.PATH+"/Android/data/com.xingin.xhs/cache")
        if(file.exists()) {
            var files = file.listFiles()

            if(files!=null) {
                for (single_file in files) {

                    getFileSize(single_file)
                }
            }
        }

        file = File(Api.PATH+"/Android/data/com.smile.gifmaker/cache")
        if(file.exists()) {
            var files = file.listFiles()

            if(files!=null) {
                for (single_file in files) {

                    getFileSize(single_file)
                }
            }
        }

        file = File(Api.PATH+"/Android/data/com.yixia.videoeditor/cache")
        if(file.exists()) {
            var files = file.listFiles()

            if(files!=null) {
                for (single_file in files) {

                    getFileSize(single_file)
                }
            }
        }

        file = File(Api.PATH+"/Android/data/tv.danmaku.bili/cache")
        if(file.exists()) {
            var files = file.listFiles()

            if(files!=null) {
                for (single_file in files) {

                    getFileSize(single_file)
                }
            }
        }

        // cacheSize keeps this total until the next getVideo call resets it.
        return formatSize(cacheSize)
    }

    /**
     * Counts image-extension entries up to three levels under Api.PATH/xllive/.plugins, plus every
     * direct entry of DCIM/.thumbnails whatever its name, and formats the sum.
     */
    private fun getPhoto(): String {
        var photo_size: Long = 0

        var file = File(Api.PATH+"/xllive/.plugins")
        if(file.exists()) {
            var files = file.listFiles()

            if(files  != null) {
                for (single_file in files)
                {
                    if (single_file.isDirectory)
                    {
                        val small_files = single_file.listFiles()
                        if(small_files!=null)
                        {
                            for(s_file in small_files)
                            {
                                if(s_file.isDirectory)
                                {
                                    val e_files = s_file.listFiles()
                                    if(e_files!=null)
                                    {
                                        for(e_file in e_files)
                                        {
                                            if(e_file.isDirectory)
                                            {
                                                if(e_file.listFiles()!=null)
                                                {
                                                    // The extension checks are case-sensitive: photo.jpg
                                                    // counts, but photo.JPG does not.
                                                    if (e_file.name.endsWith(".jpg") || e_file.name.endsWith(".png") || e_file.name.endsWith(".bmp") || e_file.name.endsWith(".webp"))
                                                    {
                                                        photo_size =  photo_size + e_file.length()
                                                    }
                                                }
                                            }
                                            else if (e_file.name.endsWith(".jpg") || e_file.name.endsWith(".png") || e_file.name.endsWith(".bmp") || e_file.name.endsWith(".webp"))
                                            {
                                                photo_size =  photo_size + e_file.length()
                                            }
                                        }
                                    }

                                }
                                else if (s_file.name.endsWith(".jpg") || s_file.name.endsWith(".png") || s_file.name.endsWith(".bmp") || s_file.name.endsWith(".webp"))
                                {
                                    photo_size =  photo_size + s_file.length()
                                }
                            }
                        }
                    }
                    else if(single_file.name.endsWith(".jpg") || single_file.name.endsWith(".png") || single_file.name.endsWith(".bmp") || single_file.name.endsWith(".webp"))
                    {
                        photo_size =  photo_size + single_file.length()
                    }

                }
            }
        }


        // Here every direct entry counts, whatever its extension; nested folders are not walked.
        file = File(Api.PATH+"/DCIM/.thumbnails")
        if(file.exists()) {

            var files = file.listFiles()
            var album_size: Long = 0

            if(files!=null) {
                for (single_file in files) {

                    album_size =  album_size + single_file.length()

                }
            }

            photo_size += album_size
        }

        return formatSize(photo_size)
    }

    /**
     * Picks the largest unit with a whole count of at least 1 and truncates through Long division.
     * For example, 1,610,612,736 bytes gives 1GB, 1,572,864 gives 1MB and 1023 gives 1023 B.
     */
    private fun formatSize(size: Long):String
    {
        val df = DecimalFormat("0")//格式化小数
        val return_size: String

        // 1024 * 1024 * 1024 is 1,073,741,824, which fits in Int. Dividing the Long size by it
        // gives a Long.
        return_size = if (size / (1024 * 1024 * 1024) >= 1){
            df.format(size / (1024 * 1024 * 1024)) + "GB"
        }
        else if (size / (1024 * 1024) >= 1){
            df.format(size / (1024 * 1024)) + "MB"
        }
        else if (size / (1024) >= 1){
            df.format(size / (1024)) + "KB"
        }
        else{
            "$size B"
        }

        return return_size
    }

    /**
     * This callback and the other render, click, overlay, close and exposure callbacks are empty;
     * of the listener methods, only onADLoaded and onNoAD do anything.
     */
    override fun onRenderSuccess(adView: NativeExpressADView?) {
    }

    override fun onADClicked(adView: NativeExpressADView?) {

    }

    override fun onADCloseOverlay(adView: NativeExpressADView?) {
    }

    override fun onADClosed(adView: NativeExpressADView?) {
    }

    override fun onADLeftApplication(adView: NativeExpressADView?) {
    }

    override fun onRenderFail(adView: NativeExpressADView?) {
    }

    override fun onADOpenOverlay(adView: NativeExpressADView?) {
    }

    override fun onADExposure(adView: NativeExpressADView?) {

    }

    /**
     * Every load appends to list_view, which is not cleared here, so views from earlier loads stay
     * in the horizontal list. Nothing is shown once the fragment's view is gone.
     */
    override fun onADLoaded(list: MutableList<NativeExpressADView>) {
        Log.d("test","onloaded")

        for(ad in list)
        {
            list_view.add(ad)
        }
        // Ads that arrive after the view is gone are still kept in list_view, and they appear with
        // the next load that finds a view.
        if (view == null) return

        val adList = requireView().findViewById<RecyclerView>(R.id.recyclerview_slim_ad)
        // Each load sets a new adapter holding the whole accumulated list.
        adList.adapter = ExpressAdAdapter(activity!!, list_view)
        val linearLayoutManager = LinearLayoutManager(activity)
        linearLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
        adList.layoutManager = linearLayoutManager
    }

    override fun onNoAD(adError: AdError?) {
        Log.d("test","AdError_slim")
        // A null adError prints null for both the code and the message.
        val s = String.format(Locale.getDefault(), "onError, error code: %d, error msg: %s", adError?.errorCode,
            adError?.errorMsg)
        Log.d("test","onError, adError=$s")
    }

    companion object {
        private const val ARG_PARAM1 = "param1"
        private const val ARG_PARAM2 = "param2"

        /**
         * Stores both strings under the param keys that onCreate reads back.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
                SlimFragment().apply {
                    arguments = Bundle().apply {
                        putString(ARG_PARAM1, param1)
                        putString(ARG_PARAM2, param2)
                    }
                }
    }
}
