/*
 * Base for the account tests. Before each test it starts a new member server and clears the stored
 * token and user info, so the app starts signed out. After each test it tears down every activity
 * it launched, newest first, then stops the server. Helpers launch activities, follow the last
 * started one, type, click and read text by id, sign in, and poll with waitFor.
 */
package com.cytebex.fonebackup.account

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.cytebex.fonebackup.R
import com.cytebex.fonebackup.ui.activity.LoginActivity
import com.cytebex.fonebackup.ui.activity.TabActivity
import com.cytebex.fonebackup.ui.fragment.MyDeviceFragment
import com.cytebex.fonebackup.utils.SpUtil
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import standin.member.MemberServer

/** The member stand-in per test, a signed-out app, and waiting for answers (RxJava hops from IO to the main looper). */
abstract class StandInTest {
    lateinit var server: MemberServer
    private val open = mutableListOf<ActivityController<out Activity>>()

    @Before
    fun startServer() {
        server = MemberServer.start()
        SpUtil.setString("accessToken", "")
        SpUtil.setString("UserInfo", "")
    }

    @After
    fun stopAll() {
        // runCatching lets teardown go on when tearing one activity down throws, such as one the
        // test already destroyed, so the rest and the server still stop.
        open.reversed().forEach { runCatching { it.pause().stop().destroy() } }
        server.stop()
    }

    fun <T : Activity> launch(cls: Class<T>, intent: Intent? = null): ActivityController<T> =
        Robolectric.buildActivity(cls, intent).setup().also { open.add(it) }

    /** The activity `from` started last, launched. */
    fun next(from: Activity): ActivityController<out Activity> {
        val intent = shadowOf(from).nextStartedActivity
        return launch(Class.forName(intent.component!!.className).asSubclass(Activity::class.java), intent)
    }

    /**
     * Idles the main looper, checks cond, and sleeps 20 ms between tries, failing after 10
     * seconds. For example, an answer posted from an IO thread after 300 ms is seen within about
     * 15 rounds.
     */
    fun waitFor(what: String, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (cond()) return
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            Thread.sleep(20)
        }
    }

    fun tab() = launch(TabActivity::class.java)
    fun me(tab: ActivityController<TabActivity>): View =
        tab.get().supportFragmentManager.fragments.first { it is MyDeviceFragment }.requireView()

    fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)
    fun Activity.click(id: Int) = findViewById<View>(id).performClick()
    fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** A stand-in account, signed in through LoginActivity. */
    fun signIn(email: String, nickname: String = email.substringBefore("@")) {
        server.addAccount(email, "secret123", nickname)
        val login = launch(LoginActivity::class.java).get()
        login.type(R.id.ed_login_account, email)
        login.type(R.id.ed_login_pwd, "secret123")
        login.click(R.id.tv_login)
        waitFor("login") { login.isFinishing }
    }
}
