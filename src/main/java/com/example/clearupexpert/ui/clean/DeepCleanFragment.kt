/*
 * Lists the files behind one deep-clean tab. newInstance stores a source and a kind as arguments,
 * onCreate reads them back, and onViewCreated walks the same folders below Api.PATH that
 * DeepCleanActivity counts, using the same filters. The matches are collected into list_result.
 * That list is then shown in the RecyclerView through an adapter chosen by kind: a four-column
 * grid for pictures and videos, and a vertical list for voice clips and files. Except for the
 * cache kind, an EmptyAdapter in a vertical list is used when nothing matched. list_result is
 * cleared before each scan, so the scan repeats every time the view is created.
 */
package com.example.clearupexpert.ui.clean

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elsalio.adapter.EmptyAdapter
import com.example.clearupexpert.R
import com.example.clearupexpert.adapter.DeepCleanFileAdapter
import com.example.clearupexpert.adapter.DeepCleanImageAdapter
import com.example.clearupexpert.adapter.DeepCleanVoiceAdapter
import com.example.clearupexpert.base.Api
import java.io.File
import java.util.regex.Pattern

/**
 * Private to this file, so only DeepCleanFragment.kt can use these keys.
 * These keys are shared by newInstance and onCreate and must stay identical in both.
 */
private const val ARG_PARAM1 = "param1"
/**
 * Holds the kind, while ARG_PARAM1 holds the source; the two keys must differ, or one value would
 * overwrite the other in the Bundle.
 */
private const val ARG_PARAM2 = "param2"

/**
 * Each instance should come from newInstance, because source and kind only arrive through the
 * arguments Bundle it sets.
 */
class DeepCleanFragment : Fragment() {
    /**
     * Which folder family to scan: "wechat", "qq" or "photo". It is null until onCreate runs, and
     * stays null when no arguments were set.
     */
    private var source: String? = null
    /**
     * Which category inside that source; the accepted values differ per source, for example
     * "cache" is handled only under "photo".
     */
    private var kind: String? = null
    /**
     * Files found by the current scan and handed to the adapter. The fragment keeps one instance
     * of this list and empties it at the start of each onViewCreated, so a recreated view does not
     * show files twice.
     */
    private val list_result = ArrayList<File>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Fragment arguments are restored by the fragment manager when the fragment is recreated,
        // so reading them here also restores source and kind after a configuration change.
        arguments?.let {
            source = it.getString(ARG_PARAM1)
            kind = it.getString(ARG_PARAM2)
        }

    }

    /**
     * Inflates with attachToRoot set to false because the fragment manager adds the returned view
     * to the container itself.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_deep_clean, container, false)
    }

    /**
     * The scan runs here rather than in onCreate because every branch reaches the RecyclerView and
     * the clean, cancel and deep_clean_ll views through requireView(), which only works once the
     * view exists.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        list_result.clear()
        // Any source outside "wechat", "qq" and "photo", including null, matches no branch. The
        // RecyclerView is then left without an adapter or layout manager. The same happens for an
        // unmatched kind inside each branch.
        when(source) {
            "wechat" -> {
                // Both roots are listed before dispatching on kind. A root that is missing or
                // cannot be listed gives null, and the ?. loops below then skip it.
                var wechat_path = Api.PATH + "/tencent/MicroMsg"
                val account_file = File(wechat_path).listFiles()

                var wechat_MicroMsg = Api.PATH + "/Android/data/com.tencent.mm/MicroMsg"
                val Android_account = File(wechat_MicroMsg).listFiles()
                when(kind) {
                    "image" -> {
                        // Account folders have 32-character names
                        account_file?.forEach {
                            // Takes the .jpg files lying directly in each account's video folder;
                            // nothing below that folder is opened.
                            if(it.name.length==32) {
                                var w = Api.PATH + "/tencent/MicroMsg/${it.name}/video"
                                var files = File(w).listFiles()

                                files?.forEach { f->
                                    if(f.name.endsWith(".jpg")) {
                                        list_result.add(f)
                                    }
                                }
                            }
                        }

                        // Same search in the Android/data root; its matches are appended after the
                        // legacy ones, so legacy files appear first.
                        Android_account?.forEach {
                            if(it.name.length==32) {
                                var w = Api.PATH + "/Android/data/com.tencent.mm/MicroMsg/${it.name}/video"
                                var files = File(w).listFiles()

                                files?.forEach { f->
                                    if(f.name.endsWith(".jpg")) {
                                        list_result.add(f)
                                    }
                                }
                            }
                        }
                        // Pictures get DeepCleanImageAdapter in a 4-column grid, and the adapter
                        // is also given the clean and cancel TextViews and the deep_clean_ll
                        // layout from this view. With no matches, an EmptyAdapter built from a
                        // one-element list fills a plain vertical list instead.
                        if(list_result.isNotEmpty()) {
                            requireView().findViewById<RecyclerView>(R.id.recyclerview_deep_clean).adapter = DeepCleanImageAdapter(requireActivity(), list_result, requireView().findViewById<TextView>(R.id.deep_clean_clean),
                                requireView().findViewById<TextView>(R.id.deep_clean_cancel), requireView().findViewById<LinearLayout>(R.id.deep_clean_ll))
                            requireView().findViewById<RecyclerView>(R.id.recyclerview_deep_clean).layoutManager = GridLayoutManager(activity,4)
                        } else {
                            requireView().findViewById<RecyclerView>(R.id.recyclerview_deep_clean).adapter = EmptyAdapter(requireActivity(), listOf(""))
                            requireView().findViewById<RecyclerView>(R.id.recyclerview_deep_clean).layoutManager = LinearLayoutManager(activity)
                        }
                    }
                    "voice" -> {
                        // Voice clips are taken from exactly two folder levels under voice2 and
                        // must end in .amr; voice2/a/b/x.amr is listed, but voice2/a/x.amr is not.
                        account_file?.forEach {
                            if(it.name.length==32) {
                                var w = Api.PATH + "/tencent/MicroMsg/${it.name}/voice2"
                                var files_voice = File(w).listFiles()

                                files_voice?.forEach { file_voice ->
                                    if(file_voice.isDirectory) {

                                        var file = file_voice.listFiles()
                                        file?.forEach { f ->
                                            if(f.isDirectory) {
                                                f.listFiles()?.forEach { fi->
                                                    if(fi.name.endsWith(".amr")) {
                                                        list_result.add(fi)
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        // Repeats the voice2 walk in the Android/data root, appending to the same
                        // list.
                        Android_account?.forEach {
                            if(it.name.length==32) {
                                var w = Api.PATH + "/Android/data/com.tencent.mm/MicroMsg/${it.name}/voice2"
                                var files_voice = File(w).listFiles()

                                files_voice?.forEach { file_voice ->
                                    if(file_voice.isDirectory) {

                                        var file = file_voice.listFiles()
                                        file?.forEach { f ->
                                            if(f.isDirectory) {
                                                f.listFiles()?.forEach { fi->
                                                    if(fi.name.endsWith(".amr")) {
                                                        list_result.add(fi)
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // Voice clips use DeepCleanVoiceAdapter in a vertical list instead of the
                        // picture grid.
                        if(list_result.isNotEmpty()) {
                            requireView().findViewById<RecyclerView>(R.id.recyclerview_deep_clean).adapter = DeepCleanVoiceAdapter(requireActivity(), list_result)
                            requireView().findViewById<RecyclerView>(R.id.recyclerview_deep_clean).layoutManager = LinearLayoutManager(activity)
                        } else {
                            requireView().findViewById<RecyclerView>(R.id.recyclerview_deep_clean).adapter = EmptyAdapter(requireActivity(), listOf(""))
                            requireView().findViewById<RecyclerView>(R.id.recyclerview_deep_clean).layoutManager = LinearLayoutManager(activity)
                        }
                    }

                    "video" -> {
                        // Lists the .mp4 files from the same video folders that the image kind
                        // reads .jpg files from.
                        account_file?.forEach {
                            if(it.name.length==32) {
                                var w = Api.PATH + "/tencent/MicroMsg/${it.name}/video"
                                var files_video = File(w).listFiles()

                                files_video?.forEach { f->
                                    if(f.name.endsWith(".mp4")) {
                                        list_result.add(f)
                                    }
                                }
                            }
                        }

                        Android_account?.forEach {
                            if(it.name.length==32) {
                                var w = Api.PATH + "/Android/data/com.tencent.mm/MicroMsg/${it.name}/video"
                                var files_video = File(w).listFiles()

                                files_video?.forEach { f->
                                    if(f.name.endsWith(".mp4")) {
                                        list_result.add(f)
                                    }
                                }
                            }
                        }
                        // Videos reuse DeepCleanImageAdapter and the 4-column grid, with the same
                        // three extra views as pictures.
                        if(list_result.isNotEmpty()) {
                            requireView().findViewById<RecyclerView>(R.id.recyclerview_deep_clean).adapter = DeepCleanImageAdapter(requireActivity(), list_result, requireView().findViewById<TextView>(R.id.deep_clean_clean),
                                requireView().findViewById<TextView>(R.id.deep_clean_cancel), requireView().findViewById<LinearLayout>(R.id.deep_clean_ll))
                            requireView().findViewById<RecyclerView>(R.id.recyclerview_deep_clean).layoutManager = GridLayoutManager(activity,4)
                        } else {
                            requireView().findViewById<RecyclerView>(R.id.recyclerview_deep_clean).adapter = EmptyAdapter(requireActivity(), listOf(""))
                            requireView().findViewById<RecyclerView>(R.id.recyclerview_deep_clean).layoutManager = LinearLayoutManager(activity)
                        }
                    }

                    "file" -> {
                        // The path variables are reassigned to each root's Download folder. Only
                        // regular files directly inside are listed; subfolders are skipped.
                        wechat_path = Api.PATH + "/tencent/MicroMsg/Download"
                        val file_file = File(wechat_path).listFiles()
                        file_file?.forEach {
                            if(it.isFile) {
                                list_result.add(it)
                            }
                        }

                        wechat_MicroMsg = Api.PATH + "/Android/data/com.tencent.mm/MicroMsg/Download"
                        val Android_file = File(wechat_MicroMsg).listFiles()
                        Android_file?.forEach {
                            if(it.isFile) {
                                list_result.add(it)
                            }
                        }

                        // Files use DeepCleanFileAdapter in a vertical list.
                        if(list_result.isNotEmpty()) {
                            requireView().findViewById<RecyclerView>(R.id.recyclerview_deep_clean).adapter = DeepCleanFileAdapter(requireActivity(), list_result)
                            requireView().findViewById<RecyclerView>(R.id.recyclerview_deep_clean).layoutManager = LinearLayoutManager(activity)
                        } else {
                            requireView().findViewById<RecyclerView>(R.id.recyclerview_deep_clean).adapter = EmptyAdapter(requireActivity(), listOf(""))
                            requireView().findViewById<RecyclerView>(R.id.recyclerview_deep_clean).layoutManager = LinearLayoutManager(activity)
                        }
                    }
                }
            }

            "qq" -> {
                // Both shortvideo folders are listed up front for the image and video kinds; the
                // file and voice kinds list their own folders instead.
                val qq_path = Api.PATH + "/tencent/MobileQQ/shortvideo"
                val video_file = File(qq_path).listFiles()

                val qq_Android = Api.PATH + "/Android/data/com.tencent.mobileqq/Tencent/MobileQQ/shortvideo"
                val Android_video = File(qq_Android).listFiles()
                when(kind) {
                    "file" -> {
                        // Received files come from QQfile_recv in both roots, and only regular
                        // files at the top level are taken, the same rule getQQ counts with.
                        val recv_path = Api.PATH + "/tencent/QQfile_recv"
                        val file_file = File(recv_path).listFiles()
                        val recv_Android = Api.PATH + "/Android/data/com.tencent.mobileqq/Tencent/QQfile_recv"
                        val Android_file = File(recv_Android).listFiles()
                        file_file?.forEach {
                            if(it.isFile) {
                                list_result.add(it)
                            }
                        }
                        Android_file?.forEach {
                            if(it.isFile) {
                                list_result.add(it)
                            }
                        }

                        if(list_result.isNotEmpty()) {
                            requireView().findViewById<RecyclerView>(R.id.recyclerview_deep_clean).adapter = DeepCleanFileAdapter(requireActivity(), list_result)
                            requireView().findViewById<RecyclerView>(R.id.recyclerview_deep_clean).layoutManager = LinearLayoutManager(activity)
                        } else {
                            requireView().findViewById<RecyclerView>(R.id.recyclerview_deep_clean).adapter = EmptyAdapter(requireActivity(), listOf(""))
                            requireView().findViewById<RecyclerView>(R.id.recyclerview_deep_clean).layoutManager = LinearLayoutManager(activity)
                        }
                    }

                    "image" -> {
                        // Video thumbnails are kept in the "thumbs" folder
                        if(video_file != null) {
                            // Only the "thumbs" child of shortvideo is opened, and the .jpg files
                            // directly in it are listed; the legacy root is read first, then
                            // Android/data.
                            video_file.forEach {
                                if(it.name == "thumbs") {
                                    it.listFiles().forEach { f ->
                                        if(f.name.endsWith(".jpg")) {
                                            list_result.add(f)
                                        }
                                    }
                                }
                            }
                        }

                        Android_video?.forEach {
                            if(it.name == "thumbs") {
                                it.listFiles().forEach { f ->
                                    if(f.name.endsWith(".jpg")) {
                                        list_result.add(f)
                                    }
                                }
                            }
                        }
                        if(list_result.isNotEmpty()) {
                            requireView().findViewById<RecyclerView>(R.id.recyclerview_deep_clean).adapter = DeepCleanImageAdapter(requireActivity(), list_result, requireView().findViewById<TextView>(R.id.deep_clean_clean),
                                requireView().findViewById<TextView>(R.id.deep_clean_cancel), requireView().findViewById<LinearLayout>(R.id.deep_clean_ll))
                            requireView().findViewById<RecyclerView>(R.id.recyclerview_deep_clean).layoutManager = GridLayoutManager(activity,4)
                        } else {
                            requireView().findViewById<RecyclerView>(R.id.recyclerview_deep_clean).adapter = EmptyAdapter(requireActivity(), listOf(""))
                            requireView().findViewById<RecyclerView>(R.id.recyclerview_deep_clean).layoutManager = LinearLayoutManager(activity)
                        }
                    }

                    "video" -> {
                        // Every subfolder other than "thumbs" is opened and its .mp4 files are
                        // listed; files lying directly in shortvideo are ignored, as in getQQ.
                        video_file?.forEach {
                            if(it.name!="thumbs"&&it.isDirectory) {
                                val files_video = it.listFiles()
                                files_video.forEach { file_video ->
                                    if(file_video.name.endsWith(".mp4")) {
                                        list_result.add(file_video)
                                    }
                                }
                            }
                        }

                        Android_video?.forEach {
                            if(it.name!="thumbs"&&it.isDirectory) {
                                val files_video = it.listFiles()
                                files_video.forEach { file_video ->
                                    if(file_video.name.endsWith(".mp4")) {
                                        list_result.add(file_video)
                                    }
                                }
                            }
                        }
                        // Video clips use the same picture-grid adapter and three extra views as
                        // the image kind.
                        if(list_result.isNotEmpty()) {
                            requireView().findViewById<RecyclerView>(R.id.recyclerview_deep_clean).adapter = DeepCleanImageAdapter(requireActivity(), list_result, requireView().findViewById<TextView>(R.id.deep_clean_clean),
                                requireView().findViewById<TextView>(R.id.deep_clean_cancel), requireView().findViewById<LinearLayout>(R.id.deep_clean_ll))
                            requireView().findViewById<RecyclerView>(R.id.recyclerview_deep_clean).layoutManager = GridLayoutManager(activity,4)
                        } else {
                            requireView().findViewById<RecyclerView>(R.id.recyclerview_deep_clean).adapter = EmptyAdapter(requireActivity(), listOf(""))
                            requireView().findViewById<RecyclerView>(R.id.recyclerview_deep_clean).layoutManager = LinearLayoutManager(activity)
                        }
                    }

                    "voice" -> {
                        // The voice kind lists its own MobileQQ account roots instead of
                        // shortvideo.
                        val mobile_path = Api.PATH + "/tencent/MobileQQ"
                        val account_file = File(mobile_path).listFiles()
                        val mobile_Android = Api.PATH + "/Android/data/com.tencent.mobileqq/Tencent/MobileQQ"
                        val Android_account = File(mobile_Android).listFiles()
                        // Account folders are named by the numeric account id
                        account_file?.forEach {
                            if(isNumeric(it.name)) {
                                val w = Api.PATH + "/tencent/MobileQQ/" + it.name + "/ptt"
                                // Reads each account's ptt folder without recursion. "or" is
                                // Kotlin's non-short-circuit boolean operator, so both endsWith
                                // checks always run, but the result is the same as with ||: names
                                // ending in .amr or .slk are kept.
                                File(w).listFiles()?.forEach { f ->
                                    if(f.name.endsWith(".amr") or f.name.endsWith(".slk")) {
                                        list_result.add(f)
                                    }
                                }
                            }
                        }

                        Android_account?.forEach {
                            if(isNumeric(it.name)) {
                                val w = Api.PATH + "/Android/data/com.tencent.mobileqq/Tencent/MobileQQ/" + it.name + "/ptt"
                                File(w).listFiles()?.forEach { f ->
                                    if(f.name.endsWith(".amr") or f.name.endsWith(".slk")) {
                                        list_result.add(f)
                                    }
                                }
                            }
                        }
                        // Voice clips use DeepCleanVoiceAdapter in a vertical list, as in the
                        // wechat voice branch.
                        if(list_result.isNotEmpty()) {
                            requireView().findViewById<RecyclerView>(R.id.recyclerview_deep_clean).adapter = DeepCleanVoiceAdapter(requireActivity(), list_result)
                            requireView().findViewById<RecyclerView>(R.id.recyclerview_deep_clean).layoutManager = LinearLayoutManager(activity)
                        } else {
                            requireView().findViewById<RecyclerView>(R.id.recyclerview_deep_clean).adapter = EmptyAdapter(requireActivity(), listOf(""))
                            requireView().findViewById<RecyclerView>(R.id.recyclerview_deep_clean).layoutManager = LinearLayoutManager(activity)
                        }
                    }
                }
            }

            "photo" -> {
                when(kind) {
                    "image" -> {
                        // Uses the same extension set and depth limit that getPhoto counts with.
                        val plugins_path = Api.PATH + "/xllive/.plugins"
                        val plugins_file = File(plugins_path).listFiles()
                        // Walks up to three folder levels deep
                        plugins_file?.forEach { item ->
                            if(item.isDirectory) {
                                item.listFiles()?.forEach { item1 ->
                                    if(item1.isDirectory) {
                                        item1.listFiles()?.forEach { item2 ->
                                            if(item2.isDirectory) {
                                                // At the third level a folder is listed only if its
                                                // own name ends in an image extension and it can be
                                                // listed; its contents are never opened. So
                                                // .plugins/a/b/c.webp is listed whether it is a file
                                                // or a listable folder, but .plugins/a/b/c/d.jpg is
                                                // not.
                                                if(item2.listFiles() != null) {
                                                    if(item2.name.endsWith(".jpg") or item2.name.endsWith(".png")
                                                        or item2.name.endsWith(".bmp") or item2.name.endsWith(".webp")) {
                                                        list_result.add(item2)
                                                    }
                                                }
                                            } else {
                                                if(item2.name.endsWith(".jpg") or item2.name.endsWith(".png")
                                                    or item2.name.endsWith(".bmp") or item2.name.endsWith(".webp")) {
                                                    list_result.add(item2)
                                                }
                                            }
                                        }
                                    } else {
                                        if(item1.name.endsWith(".jpg") or item1.name.endsWith(".png")
                                            or item1.name.endsWith(".bmp") or item1.name.endsWith(".webp")) {
                                            list_result.add(item1)
                                        }
                                    }
                                }
                            } else {
                                // Files lying directly in .plugins are matched against the same
                                // four extensions.
                                if(item.name.endsWith(".jpg") or item.name.endsWith(".png")
                                    or item.name.endsWith(".bmp") or item.name.endsWith(".webp")) {
                                    list_result.add(item)
                                }
                            }
                        }
                        // Stray images get the picture grid, and an EmptyAdapter list when nothing
                        // matched.
                        if(list_result.isNotEmpty()) {
                            requireView().findViewById<RecyclerView>(R.id.recyclerview_deep_clean).adapter = DeepCleanImageAdapter(requireActivity(), list_result, requireView().findViewById<TextView>(R.id.deep_clean_clean),
                                requireView().findViewById<TextView>(R.id.deep_clean_cancel), requireView().findViewById<LinearLayout>(R.id.deep_clean_ll))
                            requireView().findViewById<RecyclerView>(R.id.recyclerview_deep_clean).layoutManager = GridLayoutManager(activity,4)
                        } else {
                            requireView().findViewById<RecyclerView>(R.id.recyclerview_deep_clean).adapter = EmptyAdapter(requireActivity(), listOf(""))
                            requireView().findViewById<RecyclerView>(R.id.recyclerview_deep_clean).layoutManager = LinearLayoutManager(activity)
                        }
                    }

                    "cache" -> {
                        // Every entry of /DCIM/.thumbnails is listed with no name or type filter,
                        // which matches the count shown on the tab.
                        val thumbnails_path = Api.PATH + "/DCIM/.thumbnails"
                        val thumbnails_file = File(thumbnails_path).listFiles()
                        // The adapter choice here depends on whether the folder could be listed,
                        // not on whether anything was found, so an existing empty folder still
                        // gets DeepCleanImageAdapter with an empty list.
                        if(thumbnails_file != null) {
                            thumbnails_file.forEach {
                                list_result.add(it)
                            }
                            requireView().findViewById<RecyclerView>(R.id.recyclerview_deep_clean).adapter = DeepCleanImageAdapter(requireActivity(), list_result, requireView().findViewById<TextView>(R.id.deep_clean_clean),
                                requireView().findViewById<TextView>(R.id.deep_clean_cancel), requireView().findViewById<LinearLayout>(R.id.deep_clean_ll))
                            requireView().findViewById<RecyclerView>(R.id.recyclerview_deep_clean).layoutManager = GridLayoutManager(activity,4)
                        } else {
                            requireView().findViewById<RecyclerView>(R.id.recyclerview_deep_clean).adapter = EmptyAdapter(requireActivity(), listOf(""))
                            requireView().findViewById<RecyclerView>(R.id.recyclerview_deep_clean).layoutManager = LinearLayoutManager(activity)
                        }
                    }
                }
            }
        }
    }

    /**
     * Same rule as DeepCleanActivity.isNumeric: matches() requires the whole name to be digits, so
     * "12345" passes and "12a" fails. A name with no characters also passes, because [0-9]* allows
     * zero digits.
     */
    fun isNumeric(str: String): Boolean {
        val pattern: Pattern = Pattern.compile("[0-9]*")
        return pattern.matcher(str).matches()
    }

    /**
     * DeepCleanActivity calls newInstance once per tab, passing "wechat", "qq" or "photo" together
     * with the kind for that tab.
     */
    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param source Whose files are listed: "wechat", "qq" or "photo".
         * @param kind The kind of file: "image", "video", "voice", "file" or "cache".
         * @return A new instance of fragment DeepCleanFragment.
         */
        @JvmStatic
        fun newInstance(source: String, kind: String) =
            DeepCleanFragment().apply {
                // The values go into the arguments Bundle rather than into fields, so they survive
                // the system recreating the fragment; onCreate reads them back under the same
                // keys.
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, source)
                    putString(ARG_PARAM2, kind)
                }
            }
    }
}
