/*
 * Boots the app under Robolectric and keeps it running. It starts the member server, initialises
 * the utility library, sets up the launcher activity and prints its tab labels. It then advances
 * the main looper in 50 ms steps until start.seconds (default 60) have passed, and tears down the
 * activity and the server. The companion's idle and texts are reused by the other tests.
 */
package com.cytebex.fonebackup

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.blankj.utilcode.util.Utils
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.member.MemberServer
import java.time.Duration

/** The README's start command: starts the member server stand-in, boots the app and its launcher activity, then runs the main looper for start.seconds. */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        val member = MemberServer.start()
        val app = RuntimeEnvironment.getApplication()
        Utils.init(app) // what utilcodex's manifest provider does at start on a phone
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        // The class comes from the package manager's launch intent, so this starts whichever
        // activity the manifest marks as launcher.
        val controller = Robolectric.buildActivity(Class.forName(intent.component!!.className).asSubclass(Activity::class.java), intent).setup()
        idle(500)
        println("${app.javaClass.simpleName} started ${intent.component!!.shortClassName}; tabs: " +
            texts(controller.get().findViewById(R.id.ly_nav)).joinToString(" | "))
        val end = System.currentTimeMillis() + 1000L * (System.getProperty("start.seconds") ?: "60").toLong()
        while (System.currentTimeMillis() < end) idle(50)
        controller.pause().stop().destroy()
        member.stop()
    }

    companion object {
        /**
         * Advances the main looper by ms of virtual time and also sleeps that long in real time,
         * so background threads can post results before the next step.
         */
        fun idle(ms: Long) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
            Thread.sleep(ms)
        }

        /**
         * Collects the text of every TextView under v, depth first in child order; null and any
         * other leaf view give nothing.
         */
        fun texts(v: View?): List<String> = when (v) {
            is TextView -> listOf(v.text.toString())
            is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
            else -> emptyList()
        }
    }
}
