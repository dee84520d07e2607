/*
 * Robolectric tests of the app's language choice: how it is stored through SpUtil and the language
 * list screen, and which strings later screens show. forget() clears the stored choice before and
 * after each test. Screens are opened with open(), which builds and idles an activity, and until()
 * polls a condition on the main looper. Config qualifiers set the system locale, so each test can
 * tell a stored choice apart from the system language.
 */
package com.cytebex.fonebackup.lang

import android.app.Activity
import android.content.ContextWrapper
import android.os.Looper
import android.view.View
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cytebex.fonebackup.R
import com.cytebex.fonebackup.StartApp
import com.cytebex.fonebackup.adapter.MyAdapter
import com.cytebex.fonebackup.ui.activity.LanguageActivity
import com.cytebex.fonebackup.ui.activity.LoginActivity
import com.cytebex.fonebackup.ui.activity.RegisterActivity
import com.cytebex.fonebackup.ui.activity.TabActivity
import com.cytebex.fonebackup.utils.MyContextWrapper
import com.cytebex.fonebackup.utils.SpUtil
import com.simplemobiletools.commons.extensions.baseConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowChoreographer
import java.text.SimpleDateFormat
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class LanguageTest {
    /**
     * Runs all main-looper tasks that are due now; the looper clock is not advanced.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    /**
     * After setup the looper is idled once so work posted during start-up runs before any
     * assertion.
     */
    private fun <T : Activity> open(c: Class<T>): ActivityController<T> = Robolectric.buildActivity(c).setup().also { idle() }
    private fun shown(a: Activity) = StartApp.texts(a.window.decorView)
    private fun visible(a: Activity, id: Int) = a.findViewById<View>(id).visibility == View.VISIBLE
    /**
     * Polls ok for up to 5 s, sleeping 10 ms of real time between main-looper idles so background
     * work can finish.
     */
    private fun until(ok: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!ok()) { assertTrue(System.currentTimeMillis() < end); Thread.sleep(10); idle() }
    }

    // SpUtil keeps one SharedPreferences for the whole JVM: no stored choice before or after a test.
    @Before @After
    fun forget() = listOf("isZH", "isTW", "isDE", "isES", "isFR", "isIT", "isJP").forEach { SpUtil.setBoolean(it, false) }

    // The save button's exit runs 500 ms later; with frames paused the clock never advances here, so it never fires.
    @Test
    @Config(qualifiers = "ja")
    fun choiceSavedOnLanguageScreenShowsOnNextScreen() {
        ShadowChoreographer.setPaused(true)
        val app = RuntimeEnvironment.getApplication()
        // Each round gives a list position, the title expected on the next screen and a check that
        // the choice was stored. Index 2 expects "Sprache" and isDE, index 3 expects "語言" and
        // isTW, and index 1 expects "Language" and the English flag. The system locale is
        // Japanese, so each title can only come from the stored choice.
        for ((index, title, saved) in listOf(Triple(2, "Sprache") { SpUtil.getBoolean("isDE") },
                Triple(3, "語言") { SpUtil.getBoolean("isTW") }, Triple(1, "Language") { app.baseConfig.useEnglish })) {
            val pick = open(LanguageActivity::class.java)
            val rv = pick.get().findViewById<RecyclerView>(R.id.recyclerView)
            // With frames paused no layout pass runs, so the list is measured and laid out by hand
            // at 1080 x 1920 to create the row holders that are clicked next.
            rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
            rv.layout(0, 0, 1080, 1920)
            rv.findViewHolderForAdapterPosition(index)!!.itemView.performClick()
            // The click only marks the row; the choice is stored by the save button on the next
            // line.
            until { (rv.adapter as MyAdapter).selectedPosition == index }
            pick.get().findViewById<View>(R.id.tv_language_set).performClick()
            until(saved)
            pick.pause().stop().destroy()
            val next = open(LanguageActivity::class.java)
            assertTrue("$title in ${shown(next.get())}", shown(next.get()).contains(title))
            // The stored index equals the list position that was picked.
            assertEquals(index, SpUtil.getInt("languageIndex"))
            next.pause().stop().destroy()
        }
    }

    // The radio group stores a checked language as well; frames are paused, so its exit never fires.
    @Test
    fun radioChoiceIsStored() {
        ShadowChoreographer.setPaused(true)
        val pick = open(LanguageActivity::class.java)
        // Checking radio_button4 alone must store German.
        pick.get().findViewById<RadioButton>(R.id.radio_button4).isChecked = true
        until { SpUtil.getBoolean("isDE") }
        // Choosing German must not also set English or Chinese.
        assertFalse(pick.get().baseConfig.useEnglish || SpUtil.getBoolean("isZH"))
        pick.pause().stop().destroy()
    }

    @Test
    fun mePageAndRegisterRowsFollowStoredGerman() {
        SpUtil.setBoolean("isDE", true)
        val reg = open(RegisterActivity::class.java)
        // With German stored, the German terms row is shown and the default row is hidden.
        assertTrue(visible(reg.get(), R.id.ll_lang_de_show))
        assertFalse(visible(reg.get(), R.id.ll_lang_normal_show))
        assertTrue(shown(reg.get()).contains("Mit der Registrierung akzeptieren Sie die"))
        reg.pause().stop().destroy()
        val tab = open(TabActivity::class.java)
        // The Me page shows the stored language's own name.
        assertEquals("Deutsch", tab.get().findViewById<TextView>(R.id.tv_language_local).text.toString())
        assertTrue(shown(tab.get()).containsAll(listOf("Sprache", "Ich")))
        tab.pause().stop().destroy()
    }

    @Test
    fun layoutLabelsFollowStoredGerman() {
        SpUtil.setBoolean("isDE", true)
        val login = open(LoginActivity::class.java)
        assertTrue(shown(login.get()).containsAll(listOf("Anmelden", "Registrieren", "Passwort vergessen?")))
        // The password field's hint is translated as well, not only visible texts.
        assertEquals("Passwort", login.get().findViewById<TextView>(R.id.ed_login_pwd).hint.toString())
        login.pause().stop().destroy()
    }

    @Test
    @Config(qualifiers = "fr-rFR")
    fun systemLanguageWithoutChoice() {
        val fr = open(RegisterActivity::class.java)
        // With no stored choice, the French system locale is recorded as index 5.
        assertEquals(5, SpUtil.getInt("languageIndex"))
        // For a supported system language the activity's base context is not wrapped.
        assertFalse(fr.get().baseContext is ContextWrapper)
        assertTrue(visible(fr.get(), R.id.ll_lang_fr_show))
        assertTrue(shown(fr.get()).contains("En vous inscrivant, vous acceptez les"))
        fr.pause().stop().destroy()
        // A system language without translations: English is recorded, stored and wrapped in.
        RuntimeEnvironment.setQualifiers("ko-rKR")
        val ko = open(RegisterActivity::class.java)
        // An unsupported system language falls back to English as index 1.
        assertEquals(1, SpUtil.getInt("languageIndex"))
        assertTrue(ko.get().baseConfig.useEnglish && ko.get().baseContext is ContextWrapper)
        assertTrue(visible(ko.get(), R.id.ll_lang_normal_show))
        ko.pause().stop().destroy()
    }

    @Test
    fun refreshHeaderDatePatternInEveryLanguage() {
        // Formats a fixed date with each language's "last updated" text as a pattern prefix. The
        // output must begin with the text trimmed of spaces and single quotes, so each translation
        // must be quoted literal text and must not add pattern letters. The final check needs all
        // eight results to differ, so each language has its own wording.
        val app = RuntimeEnvironment.getApplication()
        val texts = listOf("zh", "en", "de", "zh_TW", "ja", "fr", "it", "es").map {
            val t = MyContextWrapper(app).wrap(app, it).getString(R.string.MJRefreshHeaderLastTimeText)
            SimpleDateFormat(t + "M-d HH:mm").format(Date(0)).also { s -> assertTrue(s, s.startsWith(t.trim().trim('\''))) }
        }
        // Eight distinct results for eight language codes.
        assertEquals(8, texts.toSet().size)
    }
}
