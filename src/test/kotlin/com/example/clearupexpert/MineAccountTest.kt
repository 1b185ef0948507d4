/*
 * Runs the 我的 tab's account flows against an AccountServer on a loopback port: registering with an
 * SMS code, showing and renaming the device user, logging in after the device login expires, and
 * checking for and downloading a newer edition. Each serve() starts a server and points
 * Api.BASE_URL at it. Its SMS lines go into a shared buffer, from which code() takes the latest
 * code, and stop() shuts every server and restores the URL. Answers come back on OkGo's threads,
 * so tests wait for the dispatcher to drain and then idle the main looper. The last test calls
 * MyOkGoUtil directly.
 */
package com.example.clearupexpert

import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import accountserver.AccountServer
import com.example.clearupexpert.base.Api
import com.example.clearupexpert.ui.mine.LoginActivity
import com.example.clearupexpert.ui.mine.MineFragment
import com.example.clearupexpert.ui.mine.RegisterActivity
import com.example.clearupexpert.ui.mine.UserInfoActivity
import com.example.zhuanlinghuaremake.util.MyOkGoUtil
import com.google.android.material.tabs.TabLayout
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.HttpParams
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.PrintStream
import java.util.TimeZone

/** The 我的 tab's account jobs against the account server stand-in on loopback. */
@RunWith(RobolectricTestRunner::class)
class MineAccountTest {
    /**
     * Collects, as UTF-8, everything the servers print; code() scans it.
     */
    private val sms = ByteArrayOutputStream()
    /**
     * Holds every server started in a test, so stop() shuts each one, including the second server
     * in the version test.
     */
    private val servers = mutableListOf<AccountServer>()
    /**
     * The URL before any redirect; BASE_URL is a mutable global, so it is put back after each
     * test.
     */
    private val baseUrl = Api.BASE_URL

    /**
     * Port 0 lets the server take a free port, which is read back with port(). The expiry test
     * passes seconds = 0, and the download tests pass the file to serve as release.
     */
    private fun serve(edition: Int = 2, seconds: Long = 3600, release: File? = null) =
        AccountServer(0, edition, release, seconds, PrintStream(sms, true, "UTF-8")).also {
            it.start()
            servers += it
            // A later serve() points every request at the newest server.
            Api.BASE_URL = "http://127.0.0.1:" + it.port()
        }

    @After
    fun stop() {
        servers.forEach { it.stop() }
        Api.BASE_URL = baseUrl
    }

    /**
     * Takes the last six-digit code printed for that number, so a later request's code wins;
     * last() throws if none was printed.
     */
    private fun code(mobile: String) =
        Regex("SMS code for $mobile: (\\d{6})").findAll(sms.toString("UTF-8")).last().groupValues[1]

    private fun toast() = ShadowToast.getTextOfLatestToast()

    /** The countdown timers' threads now alive. */
    private fun timers() = Thread.getAllStackTraces().keys.filter { it.name.startsWith("Timer-") }.toSet()

    /** Taps [label] twice before the code arrives: one countdown is left running. */
    private fun askTwice(label: TextView) {
        // Timer threads are recorded before the taps, so only new ones are counted.
        val before = timers()
        label.performClick()
        label.performClick()
        settle()
        // Exactly one new Timer- thread shows that the second tap did not start a second
        // countdown.
        waitFor { (timers() - before).size == 1 }
    }

    /** Waits until no request is in flight and its answer has run on the main thread. */
    private fun settle() {
        // A count of zero means every OkHttp call has finished; idle() then runs whatever they
        // posted to the main looper.
        waitFor { OkGo.client().dispatcher().runningCallsCount() == 0 }
        idle()
    }

    /** MainActivity on the 我的 tab, kept as a controller so it can be paused and resumed. */
    private fun mine(): Pair<ActivityController<MainActivity>, View> {
        // Tab index 3 is 我的; settle() lets the requests made while the tab shows finish.
        val c = Robolectric.buildActivity(MainActivity::class.java).setup()
        c.get().findViewById<TabLayout>(R.id.main_tabs).getTabAt(3)!!.select()
        settle()
        return c to c.get().supportFragmentManager.fragments.single { !it.isHidden }.requireView()
    }

    /** Asks for a code on [screen] (tapped twice, it counts down once), types the printed code and registers. */
    private fun register(screen: RegisterActivity, mobile: String) {
        val label = screen.findViewById<TextView>(R.id.register_tv_code)
        screen.findViewById<EditText>(R.id.register_et_phone).setText(mobile)
        askTwice(label)
        waitFor { label.text.endsWith("秒后重新获取") }
        // Cancelling the countdown keeps its thread from running on after the code is in.
        screen.timer!!.cancel()
        screen.findViewById<EditText>(R.id.register_et_code).setText(code(mobile))
        screen.findViewById<View>(R.id.register_btn).performClick()
        // The screen finishes only when the server accepts the registration.
        waitFor { screen.isFinishing }
    }

    @Test
    fun registerChecksItsFieldsAndTakesOnlyTheTextedCode() {
        serve()
        val (c, view) = mine()
        view.findViewById<View>(R.id.mine_login_tv).performClick()
        val screen = next<RegisterActivity>(c.get())
        val button = screen.findViewById<View>(R.id.register_btn)
        // With both fields empty the code is checked first, then the phone.
        button.performClick()
        assertEquals("请输入验证码", toast())
        screen.findViewById<EditText>(R.id.register_et_code).setText("1")
        button.performClick()
        assertEquals("请输入手机号", toast())
        screen.findViewById<EditText>(R.id.register_et_phone).setText("13800000001")
        // With the code 1, the server refuses and the screen stays open.
        button.performClick()
        settle()
        assertFalse(screen.isFinishing)

        register(screen, "13800000001")
        assertEquals("注册成功", toast())
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
    }

    @Test
    fun mineShowsTheDeviceUserWhoseNicknameUserInfoChanges() {
        serve()
        val (c, view) = mine()
        view.findViewById<View>(R.id.mine_login_tv).performClick()
        register(next(c.get()), "13800000002")
        val name = view.findViewById<TextView>(R.id.mine_username)
        val avatar = view.findViewById<ImageView>(R.id.mine_avatar)
        // Clearing the name and avatar shows that the resume below fills them in again.
        name.text = ""
        avatar.setImageDrawable(null)
        c.pause().resume()
        // A freshly registered device user is shown as 游客 until a nickname is set.
        waitFor { name.text == "游客" }
        assertNotNull(avatar.drawable)

        name.performClick()
        val info = next<UserInfoActivity>(c.get())
        info.findViewById<EditText>(R.id.user_info_et_nickname).setText("小明")
        info.findViewById<View>(R.id.user_info_btn).performClick()
        waitFor { info.isFinishing }
        assertEquals("修改成功", toast())
        c.pause().resume()
        waitFor { name.text == "小明" }
        // left before the check answers, the tab is not touched
        c.pause().resume().pause().stop().destroy()
        settle()
    }

    @Test
    fun anExpiredDeviceLoginOpensLoginWhichNeedsARegisteredNumber() {
        serve(seconds = 0)
        val (c, view) = mine()
        view.findViewById<View>(R.id.mine_login_tv).performClick()
        register(next(c.get()), "13800000003")
        c.pause().resume()
        // The expiry check answers on another thread, so the test waits for the login screen to
        // start.
        waitFor { shadowOf(c.get()).peekNextStartedActivity() != null }
        val login = next<LoginActivity>(c.get())
        // backing out of it does not bring it back
        c.pause().resume()
        settle()
        // null means no second LoginActivity was started.
        assertEquals(null, shadowOf(c.get()).peekNextStartedActivity())
        val phone = login.findViewById<EditText>(R.id.login_et_phone)
        val code = login.findViewById<EditText>(R.id.login_et_code)
        val label = login.findViewById<TextView>(R.id.login_tv_code)
        // An unregistered number with any six digits gets 用户尚未注册, and the screen stays open.
        phone.setText("13900000000")
        code.setText("123456")
        login.findViewById<View>(R.id.login_btn).performClick()
        waitFor { toast() == "用户尚未注册" }
        assertFalse(login.isFinishing)

        phone.setText("13800000003")
        // The registered number goes through the same two-tap code request as registration.
        askTwice(label)
        waitFor { label.text.endsWith("秒后重新获取") }
        login.timer!!.cancel()
        code.setText(code("13800000003"))
        login.findViewById<View>(R.id.login_btn).performClick()
        waitFor { login.isFinishing }
        assertEquals("登录成功", toast())
        assertEquals(Activity.RESULT_OK, shadowOf(login).resultCode)
    }

    @Test
    fun theVersionRowAsksForStorageThenDownloadsANewerEditionForTheInstaller() {
        // 40,000 bytes of a repeating 0 to 255 pattern, so the downloaded copy can be compared
        // byte for byte.
        val apk = File.createTempFile("release", ".apk")
        apk.writeBytes(ByteArray(40_000) { it.toByte() })
        apk.deleteOnExit()
        // postData sends version 1, as checked in the last test, so edition 2 counts as newer.
        serve(edition = 2, release = apk)
        // On a device the public Download directory lies in external storage; Robolectric splits them.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath())
        val (c, view) = mine()
        val app = shadowOf(c.get().application)
        val row = view.findViewById<View>(R.id.mine_version_cl)
        // With storage denied, the click only asks for the permissions.
        app.denyPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE)
        row.performClick()
        assertTrue(WRITE_EXTERNAL_STORAGE in shadowOf(c.get()).lastRequestedPermission.requestedPermissions)

        app.grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE)
        row.performClick()
        // The version answer arrives off the main thread, so the test waits for the update dialog.
        waitFor { ShadowDialog.getLatestDialog() != null }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue("版本更新" in texts(dialog.window!!.decorView))
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { shadowOf(c.get()).peekNextStartedActivity() != null }
        // The finished file reaches the installer as a VIEW intent whose content URI comes from
        // the app's FileProvider authority.
        val install = shadowOf(c.get()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        assertEquals("com.example.clearupexpert.fileprovider", install.data!!.authority)
        // Reading the content URI back must give exactly the served bytes.
        assertArrayEquals(apk.readBytes(), c.get().contentResolver.openInputStream(install.data!!)!!.readBytes())
        val mine = c.get().supportFragmentManager.fragments.single { !it.isHidden } as MineFragment
        // Progress ends at the file size, 40,000, and the progress dialog is closed.
        assertEquals(40_000, mine.progressDialog!!.progress)
        assertFalse(mine.progressDialog!!.isShowing)

        // a failed download closes the progress and says why
        apk.delete()
        // With the served file deleted, the next download gets a 404.
        row.performClick()
        // Waits for a new AlertDialog that is not the first one.
        waitFor { ShadowDialog.getLatestDialog().let { it is AlertDialog && it !== dialog } }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { !mine.progressDialog!!.isShowing }
        assertTrue(toast().contains("404"))

        // The newest server now gets every request, and edition 1 is not newer than version 1.
        serve(edition = 1)
        row.performClick()
        waitFor { toast() == "已经是最新版本" }
    }

    @Test
    fun myOkGoUtilHandsOnDataBodiesAndFailures() {
        // An HTML file served for download gives a body that is not JSON.
        val file = File.createTempFile("page", ".html").apply { writeText("<html></html>"); deleteOnExit() }
        serve(release = file)
        val context = RuntimeEnvironment.getApplication()
        val got = mutableListOf<String>()
        // Each reply arrives as a String in msg.obj and is collected in order.
        val handler = object : Handler(Looper.getMainLooper()) {
            override fun handleMessage(msg: Message) {
                got += msg.obj as String
            }
        }
        // A code request for mobile 1; the JSON reply echoes the mobile back.
        MyOkGoUtil.post(context, Api.SMS, HttpParams().apply { put("mobile", "1") }, handler)
        waitFor { got.size == 1 }
        assertEquals("1", JSONObject(got[0]).getString("mobile"))
        // With no mobile, the server's error becomes a toast and nothing reaches the handler.
        MyOkGoUtil.post(context, Api.SMS, HttpParams(), handler)
        settle()
        assertEquals(1, got.size)
        assertEquals("请输入手机号", toast())
        // For an unknown path the handler gets an empty string, and the toast holds the 404.
        MyOkGoUtil.post(context, Api.BASE_URL + "/none", HttpParams(), handler)
        waitFor { got.size == 2 }
        assertEquals("", got[1])
        assertTrue(toast().contains("404"))

        val params = HttpParams()
        // postData adds version and plat to the params it is given, so they can be read from the
        // same object afterwards.
        MyOkGoUtil.postData(context, Api.VERSION, params, handler)
        waitFor { got.size == 3 }
        assertEquals(2, JSONObject(got[2]).getJSONObject("data").getInt("edition"))
        assertEquals(listOf("1"), params.entries()["version"])
        assertEquals(listOf("android"), params.entries()["plat"])
        // A GET of the same path must return the same body as the POST.
        MyOkGoUtil.get(context, Api.VERSION, handler)
        waitFor { got.size == 4 }
        assertEquals(got[2], got[3])
        // a body that is not JSON is a failure too
        MyOkGoUtil.post(context, Api.BASE_URL + "/download/" + file.name, HttpParams(), handler)
        waitFor { got.size == 5 }
        assertEquals("", got[4])

        // A fixed digest pins getMD5Str's lowercase hex output for a known input.
        assertEquals("00411460f7c92d2124a67ea0f4cb5f85", MyOkGoUtil.getMD5Str("363"))
        // Each call returns 32 letters or digits.
        assertTrue(MyOkGoUtil.getRandomString().matches(Regex("[a-zA-Z0-9]{32}")))
        val zone = TimeZone.getDefault()
        // The zone is pinned to UTC so that 65 seconds after the epoch reads 00:01:05, and finally
        // restores it so later tests keep their zone.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"))
        try {
            assertEquals("1970-01-01 00:01:05", MyOkGoUtil.timestampToDate(65))
        } finally {
            TimeZone.setDefault(zone)
        }
    }
}
