/*
 * Backs the "mine" page: it binds click handlers that open other screens, checks the login state
 * on every resume, and runs an in-app update. Login and Version both send a signed OkGo POST and
 * return the payload to a main-thread Handler as message what 0, and the handler then updates the
 * views or shows an update dialog. The update path first checks storage permissions, then compares
 * the server edition with the installed versionCode, and only then downloads the package through
 * loadNewVersionProgress. The progressDialog and loginShown fields carry state from one callback
 * to the next.
 */
package com.example.clearupexpert.ui.mine

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.app.ProgressDialog
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment

import com.bumptech.glide.Glide
import com.example.clearupexpert.R
import com.example.clearupexpert.base.Api
import com.example.clearupexpert.bean.UserBean
import com.example.clearupexpert.custom.CircleImageView
import com.example.clearupexpert.util.SharedPreferencesUtil
import com.example.zhuanlinghuaremake.util.MyOkGoUtil
import com.google.gson.Gson
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.FileCallback
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.HttpParams
import com.lzy.okgo.model.Progress
import com.lzy.okgo.model.Response
import com.orhanobut.logger.Logger

import java.io.File

import org.json.JSONObject

/**
 * Keys for two parameters; the two values must stay distinct.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * Receives every click from the views registered in onViewCreated, except two layouts that have
 * their own lambdas.
 */
class MineFragment : Fragment(),View.OnClickListener {
    /**
     * Filled in onCreate from the arguments bundle that newInstance builds.
     */
    private var param1: String? = null
    private var param2: String? = null

    /**
     * Dispatches on the view id. A null view gives a null id, which matches no branch, so nothing
     * happens.
     */
    override fun onClick(v: View?) {

        when(v?.id){
            R.id.mine_login_tv->{
                // Request code 0. When the register screen closes, the fragment resumes, so
                // onResume runs the login check again.
                startActivityForResult(Intent(activity,RegisterActivity::class.java),0)
            }
            R.id.mine_username->{
                // These launches cast the host to AppCompatActivity, so the fragment must sit in
                // one or the cast throws ClassCastException.
                UserInfoActivity.startUserInfoActivity(activity as AppCompatActivity)
            }
            R.id.setting_feedback_cl->{
                FeedbackActivity.startFeedbackActivity(activity as AppCompatActivity)
            }
            R.id.mine_setting_cl->{
                SettingActivity.startSettingActivity(activity as AppCompatActivity)
            }
            R.id.mine_about_cl->{
                AboutActivity.startAboutActivity(activity  as AppCompatActivity)
            }
            R.id.setting_list_cl->{
                WhiteListActivity.startWhiteListActivity(activity as AppCompatActivity)
            }
            R.id.setting_lock_cl->{
                PermissionActivity.startPermissionActivity(activity as AppCompatActivity)
            }
            R.id.mine_version_cl->{
                // Both storage permissions must be granted before the version check is sent,
                // because the update path ends in a file download.
                var array=arrayOf<String>(Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE)
                var isAllGranted=checkPermissionAllGranted(array)
                if (isAllGranted){
                    var  httpParams = HttpParams()
                    // Version posts to Api.VERSION with empty params and calls this handler only
                    // when the server reports errCode 0.
                    Version(activity!!,Api.VERSION,httpParams,object :Handler(){
                        override fun handleMessage(msg: Message) {
                            super.handleMessage(msg)
                            when(msg.what){
                                0->{
                                    var result=msg.obj as String
                                    Log.d("test",result)
                                    // An empty payload skips the comparison entirely, so the user
                                    // sees neither a dialog nor a toast.
                                    if (result.length>0){
                                        val jsonObject = JSONObject(result)
                                        // The installed versionCode comes from PackageManager and
                                        // is compared with the server's integer "edition" field.
                                        val versionCode: Int? = activity?.packageManager?.getPackageInfo(activity?.packageName, 0)?.versionCode
                                        val edition=jsonObject.optInt("edition")
                                        // For example, edition 5 against versionCode 3 opens the
                                        // dialog, while edition 3 against 3 gives the up-to-date
                                        // toast. A missing edition reads as 0.
                                        if (edition > versionCode!!){
                                            var address = jsonObject.optString("address")
                                            // The negative button only closes the dialog. The
                                            // positive button opens the progress dialog and starts
                                            // the download from the "address" URL.
                                            var builder = AlertDialog.Builder(activity!!)
                                            builder.setNegativeButton("暂不更新",  { dialog, which ->
                                                dialog.dismiss()
                                            })
                                            builder.setTitle("版本更新")
                                            builder.setPositiveButton("立即更新",{ dialog, which ->
                                                progressDialog = ProgressDialog(activity)
                                                progressDialog?.setCancelable(false)// 设置是否可以通过点击Back键取消
                                                progressDialog?.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)// 设置进度条的形式为水平进度条
                                                progressDialog?.setMessage("正在下载更新")
                                                progressDialog?.show()
                                                loadNewVersionProgress(address)
                                            })
                                            builder.create().show()
                                        }else{
                                            Toast.makeText(activity,"已经是最新版本",Toast.LENGTH_SHORT).show()
                                        }

                                    }
                                }
                            }
                        }
                    })
                }else {
                    // Request code 0. Nothing else runs in this branch, so the version check does
                    // not start from this tap.
                    ActivityCompat.requestPermissions(context as AppCompatActivity, array, 0)
                }
            }
        }
    }
    /**
     * Returns false at the first permission that is not granted. An empty array returns true.
     */
    private fun checkPermissionAllGranted(permissions: Array<String>): Boolean {
        permissions.forEach {
            if (ContextCompat.checkSelfPermission(activity!!, it) != PackageManager.PERMISSION_GRANTED) {
                return false
            }
        }
        return true
    }
    /**
     * Created by the update dialog's positive button and read by the download callbacks. It is
     * null until the first download starts.
     */
    var progressDialog: ProgressDialog? = null
    /**
     * Set when the login screen is launched for an expired device and cleared on a successful
     * check, so expiry opens the login screen only once.
     */
    private var loginShown = false
    internal fun loadNewVersionProgress(url:String) {
        // Tagged with the fragment, so the request can be cancelled through OkGo by that tag.
        // FileCallback writes the response body to a file and hands over the File.
        OkGo.get<File>(url)
                .tag(this)
                .execute(object : FileCallback() {
                    override fun onSuccess(response: Response<File>) {
                        progressDialog?.dismiss()
                        var file :File
                        file=response.body()
                        val intent = Intent(Intent.ACTION_VIEW)
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            val uri = FileProvider.getUriForFile(activity!!, "com.example.clearupexpert.fileprovider", file)
                            // Without this flag the package installer could not read the content
                            // URI.
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                            intent.setDataAndType(uri, "application/vnd.android.package-archive")
                        } else {
                            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive")
                        }
                        // Opens the system installer for the downloaded archive.
                        startActivity(intent)
                    }
                    override fun downloadProgress(progress: Progress) {
                        super.downloadProgress(progress)
                        // The sizes are Longs turned into Ints for the dialog, so toInt truncates
                        // any size above 2147483647 bytes.
                        progressDialog!!.max = progress.totalSize.toInt()
                        progressDialog!!.progress=progress.currentSize.toInt()
                    }
                    // Closes the dialog so the user is not left behind a progress bar that cannot
                    // be cancelled, then shows the exception text.
                    override fun onError(response: Response<File>) {
                        super.onError(response)
                        progressDialog?.dismiss()
                        Toast.makeText(activity, response.exception.toString(), Toast.LENGTH_LONG).show()
                    }
                })
    }


    //版本更新
    public fun Version(context: Context, url:String, params: HttpParams, handler: Handler){
        // The timestamp is in seconds, not milliseconds. Together with the random string it
        // changes the sign on each call.
        val timeStamp=(System.currentTimeMillis()/1000).toString()
        val rand= MyOkGoUtil.getRandomString()
        OkGo.post<String>(url)
                .tag(this)
                .headers("appid","1")
                .headers("timestamp",timeStamp)
                .headers("project","1")
                .headers("rand",rand)
                .headers("sign",MyOkGoUtil.getMD5Str("1"+MyOkGoUtil.getMD5Str("YOUR_APP_SECRET")+timeStamp+rand))
                .params(params)
                .execute(object : StringCallback() {
                    override fun onSuccess(response: Response<String>) {
                        Logger.d(Gson().toJson(response.body()))
                        // Non-2xx responses are sent through this callback's own onError, so they
                        // show the exception toast.
                        if (response.isSuccessful){
                            val jsonObject = JSONObject(response.body())
                            val errCode=jsonObject.optInt("errCode")
                            val message=jsonObject.optString("message")
                            // Only errCode 0 reaches the handler, with the "data" string as obj.
                            // Every other code, 401 included, shows the server message, and the
                            // caller gets nothing.
                            when(errCode){
                                0->{
                                    val data=jsonObject.optString("data")
                                    if (data!=null){
                                        handler.obtainMessage(0,data.toString()).sendToTarget()
                                    }else{
                                        handler.obtainMessage(0,"").sendToTarget()
                                    }
                                }
                                401->{
                                    Toast.makeText(context,message,Toast.LENGTH_LONG).show()
                                }
                                else->{
                                    Toast.makeText(context,message,Toast.LENGTH_LONG).show()
                                }
                            }
                        }else{
                            // Calls onError directly so that a failed HTTP status is reported the
                            // same way as a transport failure.
                            onError(response)
                        }
                    }
                    override fun onError(response: Response<String>) {
                        super.onError(response)
                        Toast.makeText(context, response.exception.toString(), Toast.LENGTH_LONG).show()
                    }
                })
    }
    /**
     * Reads the two values that newInstance put in the arguments. Arguments survive fragment
     * recreation, so the values come back after a restore.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_mine, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each of these views sends its click to onClick through this fragment.
        requireView().findViewById<CircleImageView>(R.id.mine_avatar).setOnClickListener(this)
        requireView().findViewById<ConstraintLayout>(R.id.mine_setting_cl).setOnClickListener(this)
        requireView().findViewById<ConstraintLayout>(R.id.mine_about_cl).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.mine_login_tv).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.mine_username).setOnClickListener(this)
        requireView().findViewById<ConstraintLayout>(R.id.setting_feedback_cl).setOnClickListener(this)
        requireView().findViewById<ConstraintLayout>(R.id.setting_list_cl).setOnClickListener(this)
        requireView().findViewById<ConstraintLayout>(R.id.setting_lock_cl).setOnClickListener(this)
        requireView().findViewById<ConstraintLayout>(R.id.mine_version_cl).setOnClickListener(this)
        // These two layouts open WebViewActivity directly with the index 0 or 1 rather than going
        // through onClick.
        requireView().findViewById<ConstraintLayout>(R.id.constraintLayout9).setOnClickListener{
            WebViewActivity.startWebViewActivity(activity  as AppCompatActivity,0)
        }
        requireView().findViewById<ConstraintLayout>(R.id.constraintLayout19).setOnClickListener{
            WebViewActivity.startWebViewActivity(activity  as AppCompatActivity,1)
        }


        // Shows the installed versionName next to the version row.
        var versionName=activity?.packageManager?.getPackageInfo(activity!!.packageName, 0)!!.versionName
        var version_view=requireView().findViewById<TextView>(R.id.mine_version_tv)
        version_view.text=versionName
    }

    /**
     * Runs on every resume, including the return from LoginActivity or RegisterActivity, so the
     * name and avatar reflect the latest login state.
     */
    override fun onResume() {
        super.onResume()
        val httpParams =HttpParams()
        // The login check identifies the device by the id that SharedPreferencesUtil stores.
        httpParams.put("device_id",SharedPreferencesUtil.getDeviceId(activity!!))
        Login(activity!!,Api.LOGIN_USER,httpParams,object :Handler(){
            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
                when(msg.what){
                    0->{
                        var result=msg.obj as String
                        // Nothing is shown once the fragment's view is gone.
                        if (result.length>0 && view != null){
                            // Turns the JSON text of the data object into a UserBean and reads its
                            // user_info.
                            var userBean=UserBean.getData(result)
                            var user_nick=requireView().findViewById<TextView>(R.id.mine_username)
                            // A null nickname shows the fixed fallback label instead of an empty
                            // name.
                            if (userBean.user_info.nickname==null){
                                user_nick.text="游客"
                            }else{
                                user_nick.text=userBean.user_info.nickname
                            }
                            var avatar=requireView().findViewById<CircleImageView>(R.id.mine_avatar)
                            // Glide shows icon_users until the head_image URL loads, and keeps it
                            // if the load fails.
                            Glide.with(activity!!).load(userBean.user_info.head_image).placeholder(R.drawable.icon_users).into(avatar)
                        }
                    }
                }
            }
        })
    }
    //验证登录
    fun Login(context: Context, url:String, params: HttpParams, handler: Handler){
        // Uses the same timestamp, rand and sign headers as Version, with the header order
        // differing only in where "project" sits.
        val timeStamp=(System.currentTimeMillis()/1000).toString()
        val rand= MyOkGoUtil.getRandomString()
        OkGo.post<String>(url)
                .tag(this)
                .headers("project","1")
                .headers("appid","1")
                .headers("timestamp",timeStamp)
                .headers("rand",rand)
                .headers("sign", MyOkGoUtil.getMD5Str("1"+ MyOkGoUtil.getMD5Str("YOUR_APP_SECRET")+timeStamp+rand))
                .params(params)
                .execute(object : StringCallback() {
                    override fun onSuccess(response: Response<String>) {
                        Logger.d(Gson().toJson(response.body()))
                        if (response.isSuccessful){
                            val jsonObject = JSONObject(response.body())
                            // When the "data" object is missing, the handler gets an empty string
                            // and the name and avatar stay as they are.
                            val dataObject=jsonObject.optJSONObject("data")
                            val errCode:String =jsonObject.optString("errCode")
                            if (dataObject!=null){
                                // The errCode is read here as a string, unlike Version, which
                                // reads it as an int. It matches the codes by their text.
                                when(errCode){
                                    "SIGN_ERROR"->{
                                        // A signing error sends an empty payload, so the handler
                                        // leaves the views unchanged.
                                        handler.obtainMessage(0,"").sendToTarget()
                                    }
                                    "0"->{
                                        // Clearing the flag lets a later expiry open the login
                                        // screen again.
                                        loginShown = false
                                        handler.obtainMessage(0,dataObject.toString()).sendToTarget()
                                    }

                                    // The login screen opens once until a check succeeds, so
                                    // backing out of it leaves the page usable.
                                    "DEVICE_LOGIN_EXPIRED"->{
                                        // isAdded guards against a response that arrives after the
                                        // fragment is detached, where startActivityForResult would
                                        // throw IllegalStateException.
                                        if (isAdded && !loginShown) {
                                            loginShown = true
                                            startActivityForResult(Intent(activity,LoginActivity::class.java),0)
                                        }
                                    }
                                }
                            }else{
                                handler.obtainMessage(0,"").sendToTarget()
                            }
                        }else{
                            onError(response)
                        }
                    }
                    // Shows the exception text for transport errors and for non-2xx responses that
                    // onSuccess forwards.
                    override fun onError(response: Response<String>) {
                        super.onError(response)
                        Toast.makeText(context, response.exception.toString(), Toast.LENGTH_LONG).show()
                    }
                })
    }


    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment MineFragment.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
                MineFragment().apply {
                    // Stores the two values under ARG_PARAM1 and ARG_PARAM2, which onCreate reads
                    // back.
                    arguments = Bundle().apply {
                        putString(ARG_PARAM1, param1)
                        putString(ARG_PARAM2, param2)
                    }
                }
    }
}
