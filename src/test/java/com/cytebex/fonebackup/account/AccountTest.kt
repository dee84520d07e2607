/*
 * Drives the account screens end to end against a member server that StandInTest starts for each
 * test. Covered cases: registering from the Me page, registering when the user-detail call fails,
 * and a Me answer arriving after the main screen closed. Also covered: a wrong code and an already
 * used address, password reset, renaming and logging out, account deletion, and the VIP header
 * with expiry. Tests type into fields and click views by id, then use waitFor until the
 * asynchronous answer shows on screen or on the server.
 */
package com.cytebex.fonebackup.account

import android.view.View
import android.widget.EditText
import com.cytebex.fonebackup.R
import com.cytebex.fonebackup.StartApp
import com.cytebex.fonebackup.http.RetrofitHandler
import com.cytebex.fonebackup.ui.activity.ForgotPasswordActivity
import com.cytebex.fonebackup.ui.activity.LoginActivity
import com.cytebex.fonebackup.ui.activity.RegisterActivity
import com.cytebex.fonebackup.ui.activity.UserInfoActivity
import com.cytebex.fonebackup.utils.SpUtil
import com.sun.net.httpserver.HttpServer
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import standin.member.MemberServer
import java.net.InetSocketAddress
import java.net.URI
import java.text.SimpleDateFormat
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class AccountTest : StandInTest() {
    /**
     * Both password fields get the same value, so only the address and the code decide whether
     * registration passes.
     */
    private fun RegisterActivity.fill(email: String, code: String) {
        type(R.id.ed_register_account, email)
        type(R.id.ed_register_pwd, "secret123")
        type(R.id.ed_register_query_pwd, "secret123")
        type(R.id.ed_register_vcode, code)
    }

    /**
     * Clicks the code button for this address, then polls until the server has a register code
     * recorded for it and returns that code. Call it before fill, since it also sets the account
     * field.
     */
    private fun RegisterActivity.askCode(email: String): String {
        type(R.id.ed_register_account, email)
        click(R.id.tv_email_vcode)
        waitFor("code") { server.codeFor(email, "register") != null }
        return server.codeFor(email, "register")!!
    }

    @Test
    fun registerFromMePageShowsNicknameAndFree() {
        val tab = tab()
        me(tab).findViewById<View>(R.id.ll_device_login).performClick()
        // The Me page opens login with a slide-in-from-bottom transition, read here from the tab
        // activity.
        assertEquals(R.anim.slide_in_bottom, shadowOf(tab.get()).pendingTransitionEnterAnimationResourceId)
        val login = next(tab.get()).get()
        login.click(R.id.tv_login_register)
        // Registration is started for a result, so the test launches RegisterActivity with the
        // started intent and later feeds result 200 back to login by hand.
        val started = shadowOf(login).nextStartedActivityForResult
        val reg = launch(RegisterActivity::class.java, started.intent).get()
        reg.fill("ann@test.dev", reg.askCode("ann@test.dev"))
        reg.click(R.id.tv_register)
        waitFor("register") { reg.isFinishing }
        assertEquals(200, shadowOf(reg).resultCode)
        shadowOf(login).receiveResult(started.intent, 200, null)
        assertTrue(login.isFinishing)
        // The header assertions below expect the new nickname and FREE type to appear after this
        // pause and resume of the tab.
        tab.pause().resume()
        assertEquals("ann", me(tab).text(R.id.tv_username))
        assertEquals("FREE", me(tab).text(R.id.tv_user_type))
    }

    @Test
    fun registerEndsRegisteredWhenTheUserDetailFails() {
        // The member server is stopped so a plain HTTP server can take its port, read from the API
        // URL property. It answers a token for any path ending in register and code 500 for
        // everything else.
        server.stop()
        val fake = HttpServer.create(InetSocketAddress("127.0.0.1", URI(System.getProperty(RetrofitHandler.API_URL_KEY)).port), 0)
        fake.createContext("/") { ex ->
            val reply = if (ex.requestURI.path.endsWith("register")) """{"code":0,"msg":"ok","data":{"accessToken":"t1"}}""" else """{"code":500,"msg":"down"}"""
            ex.sendResponseHeaders(200, reply.length.toLong())
            ex.responseBody.use { it.write(reply.toByteArray()) }
        }
        fake.start()
        try {
            val reg = launch(RegisterActivity::class.java).get()
            reg.fill("joe@test.dev", "123456")
            reg.click(R.id.tv_register)
            waitFor("register") { reg.isFinishing }
            // Registration still finishes with result 200 and stores token t1, even though the
            // user-detail call failed.
            assertEquals(200, shadowOf(reg).resultCode)
            assertEquals("t1", SpUtil.getString("accessToken"))
        } finally {
            fake.stop(0)
            // A fresh member server is started in finally so stopAll has one to stop.
            server = MemberServer.start()
        }
    }

    @Test
    fun meAnswerAfterTheMainScreenClosedIsDropped() {
        signIn("kim@test.dev")
        // Requests wait until the main screen is gone; an answer that throws lands in errors.
        val held = ArrayList<Runnable>()
        val errors = ArrayList<Throwable>()
        // Every IO-scheduler task is held in a list instead of run, so no request answers before
        // the tab is destroyed. Running them afterwards delivers the answers to a dead screen.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.from { held.add(it) } }
        RxJavaPlugins.setErrorHandler { errors.add(it) }
        try {
            tab().pause().stop().destroy()
            held.forEach { it.run() }
            StartApp.idle(100)
            // Passes only when some request was actually held and none of the late answers raised
            // an error.
            assertTrue(errors.toString(), held.isNotEmpty() && errors.isEmpty())
        } finally {
            // Reset in finally so the holding scheduler and the error handler never reach later
            // tests.
            RxJavaPlugins.reset()
        }
    }

    @Test
    fun registerShowsWrongCodeAndAlreadyRegistered() {
        server.addAccount("bob@test.dev", "secret123", "bob")
        val reg = launch(RegisterActivity::class.java).get()
        reg.type(R.id.ed_register_account, "bob@test.dev")
        reg.click(R.id.tv_email_vcode)
        // Asking a code for an address the server already has shows the already-registered text.
        waitFor("already registered") { reg.text(R.id.tv_register_error) == reg.getString(R.string.Register_Already) }
        val code = reg.askCode("cat@test.dev")
        // The real code is shifted by one and wrapped to six digits, so it is always wrong but
        // well formed. For example, 123456 becomes 123457 and 999999 becomes 000000.
        reg.fill("cat@test.dev", "%06d".format((code.toInt() + 1) % 1_000_000))
        reg.click(R.id.tv_register)
        waitFor("wrong code") { reg.text(R.id.tv_register_error) == reg.getString(R.string.AMVCodeError) }
        // The refused registration must not have created the account.
        assertNull(server.account("cat@test.dev"))
    }

    @Test
    fun forgotPasswordSetsPasswordThatLogsIn() {
        server.addAccount("dan@test.dev", "oldpass123", "dan")
        val forgot = launch(ForgotPasswordActivity::class.java).get()
        forgot.type(R.id.ed_forgot_account, "dan@test.dev")
        forgot.click(R.id.tv_email_vcode)
        waitFor("code") { server.codeFor("dan@test.dev", "reset") != null }
        forgot.type(R.id.ed_forgot_vcode, server.codeFor("dan@test.dev", "reset")!!)
        forgot.type(R.id.ed_forgot_pwd, "newpass123")
        forgot.type(R.id.ed_forgot_query_pwd, "newpass123")
        forgot.click(R.id.tv_reset_pwd)
        waitFor("reset") { forgot.isFinishing }

        val login = launch(LoginActivity::class.java).get()
        login.type(R.id.ed_login_account, "dan@test.dev")
        login.type(R.id.ed_login_pwd, "oldpass123")
        login.click(R.id.tv_login)
        // The old password must now be refused and leave no token stored before the new one is
        // tried.
        waitFor("refusal") { login.findViewById<View>(R.id.tv_login_error).visibility == View.VISIBLE }
        assertEquals("", SpUtil.getString("accessToken"))
        login.type(R.id.ed_login_pwd, "newpass123")
        login.click(R.id.tv_login)
        waitFor("login") { login.isFinishing }
        assertTrue(SpUtil.getString("accessToken").isNotEmpty())
        assertTrue(SpUtil.getString("UserInfo").contains("dan@test.dev"))
    }

    @Test
    fun userInfoRenamesAndLogOutResetsHeader() {
        signIn("eve@test.dev")
        val tab = tab()
        me(tab).findViewById<View>(R.id.ll_device_login).performClick()
        // The tab is paused and stopped as the user info screen comes over it.
        tab.pause().stop()
        val info = next(tab.get()).get()
        assertEquals("eve@test.dev", info.text(R.id.tv_user_email))
        assertEquals("FREE", info.text(R.id.tv_user_type))
        info.click(R.id.ll_nickname)
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.et_dialog_input).setText("Evie")
        dialog.findViewById<View>(R.id.tv_dialog_ok).performClick()
        // The rename goes through the dialog's input and OK button; the test waits for the new
        // name on screen, then checks the server stored it.
        waitFor("rename") { info.text(R.id.tv_username) == "Evie" }
        assertEquals("Evie", server.account("eve@test.dev")!!.nickname)
        info.click(R.id.tv_logout)
        waitFor("logout") { info.isFinishing }
        assertEquals("", SpUtil.getString("accessToken"))
        // After restart and resume, the header must show the signed-out label and hide the VIP
        // logo.
        tab.restart().resume()
        assertEquals(tab.get().getString(R.string.LoginPanel_LogginLabel), me(tab).text(R.id.tv_username))
        assertEquals(View.GONE, me(tab).findViewById<View>(R.id.ll_vip_logo).visibility)
    }

    @Test
    fun deleteAccountAfterConfirm() {
        signIn("flo@test.dev")
        val info = launch(UserInfoActivity::class.java).get()
        info.click(R.id.tv_delete_account)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_dialog_ok).performClick()
        waitFor("delete") { info.isFinishing }
        assertNull(server.account("flo@test.dev"))
        assertEquals("", SpUtil.getString("UserInfo"))
    }

    @Test
    fun vipAccountShowsVipHeaderWithExpiry() {
        // Expiry 30 days ahead, at 86,400,000 ms per day.
        val until = System.currentTimeMillis() + 30L * 86_400_000
        signIn("gil@test.dev")
        server.billing.setPaid("gil@test.dev", 2, "262562", until)
        val tab = tab()
        val date = SimpleDateFormat("yyyy-MM-dd").format(Date(until))
        val renews = tab.get().getString(R.string.LoginPanel_ExpireLabel_AutoRenew)
        waitFor("VIP") { me(tab).text(R.id.tv_user_type) == "VIP" }
        assertEquals("$date $renews", me(tab).text(R.id.tv_expire_time))
        assertEquals(View.VISIBLE, me(tab).findViewById<View>(R.id.rl_install_pc_code).visibility)
        // With language index 5 and a resume, the expiry text is expected with the renew label
        // first, so the order follows this setting.
        SpUtil.setInt("languageIndex", 5)
        tab.pause().resume()
        assertEquals("$renews $date", me(tab).text(R.id.tv_expire_time))
    }
}
