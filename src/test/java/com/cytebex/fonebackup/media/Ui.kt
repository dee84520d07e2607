package com.cytebex.fonebackup.media

import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.cytebex.fonebackup.StartApp
import com.cytebex.fonebackup.ui.activity.TabActivity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

/** Shared steps of the media tests: boot the main screen, wait on the main looper, read list rows. */
object Ui {
    fun launch(vararg permissions: String): ActivityController<TabActivity> {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*permissions)
        return Robolectric.buildActivity(TabActivity::class.java).setup()
    }

    fun <T> page(activity: TabActivity, cls: Class<T>): T =
        activity.transferFragment!!.childFragmentManager.fragments.filterIsInstance(cls).first()

    /** Runs the main looper until cond holds (IO work needs real time), then lets layout settle. */
    fun waitFor(what: String, state: () -> Any? = { "" }, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 60000
        while (!cond()) {
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what ${state()}")
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(20)
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    }

    /** The texts of each laid-out row, joined by "|". */
    fun rows(rv: RecyclerView): List<String> =
        (0 until rv.childCount).map { StartApp.texts(rv.getChildAt(it)).joinToString("|") }

    /** The laid-out row whose texts contain text. */
    fun row(rv: RecyclerView, text: String): View =
        (0 until rv.childCount).map { rv.getChildAt(it) }.first { StartApp.texts(it).contains(text) }

    fun click(v: View) {
        v.performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
    }
}
