/*
 * Checks the Me page rows, the device-info, about and help screens, the PDF viewer and the test
 * screen under Robolectric. Screens start through open(), which runs setup() and then
 * StartApp.idle(50). withMePage takes the MyDeviceFragment view out of TabActivity and destroys
 * the activity in a finally block, even when an assertion fails. click() first clears the record
 * of started activities, so a null result means the tap opened nothing.
 */
package com.cytebex.fonebackup.docs

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.cytebex.fonebackup.BuildConfig
import com.cytebex.fonebackup.R
import com.cytebex.fonebackup.StartApp
import com.cytebex.fonebackup.common.GlobalConstant
import com.cytebex.fonebackup.ui.activity.*
import com.cytebex.fonebackup.ui.fragment.MyDeviceFragment
import com.cytebex.fonebackup.utils.SpUtil
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class DocsTest {
    /**
     * This is a getter, so each use asks RuntimeEnvironment for the current application instead of
     * holding one from construction.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    private fun <T : Activity> open(cls: Class<T>, intent: Intent = Intent(app, cls)) =
        Robolectric.buildActivity(cls, intent).setup().also { StartApp.idle(50) }

    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    /** Clicks [id] and returns the screen it started (or null). */
    private fun click(a: Activity, root: View, id: Int): Intent? {
        // Clearing first makes nextStartedActivity reflect only this click.
        shadowOf(a).clearNextStartedActivities()
        root.findViewById<View>(id).performClick()
        return shadowOf(a).nextStartedActivity
    }

    private fun withMePage(block: (TabActivity, View) -> Unit) {
        val c = open(TabActivity::class.java)
        StartApp.idle(200)
        try {
            // first throws if no MyDeviceFragment is attached, which fails the test before block
            // runs.
            block(c.get(), c.get().supportFragmentManager.fragments.first { it is MyDeviceFragment }.requireView())
        } finally {
            c.pause().stop().destroy()
        }
    }

    @Test
    fun meRowsOpenTheirScreensAndDeviceInfoShowsTheModel() {
        ShadowBuild.setModel("DocsPhoneModelNumber12345")
        ShadowBuild.setManufacturer("DocsMaker")
        withMePage { tab, me ->
            assertEquals("DocsPhoneModelNumber12345", text(tab, R.id.tv_device_name))
            // tv_android_name shortens the model to its first 16 characters, three dots and its
            // last 4, while tv_device_name shows it whole.
            assertEquals("DocsPhoneModelNu...2345", text(tab, R.id.tv_android_name))
            SpUtil.setString("UserInfo", "{}")
            val rows = mapOf(R.id.bt_into to TestActivity::class, R.id.rl_install_pc to SendEmailActivity::class,
                R.id.rl_problem to ProblemActivity::class, R.id.rl_about to AboutActivity::class,
                R.id.ll_device_login to LoginActivity::class, R.id.rl_install_pc_code to DesktopCodeActivity::class,
                R.id.tv_vip_update to PurchaseActivity::class, R.id.rl_device_info to DeviceInfoActivity::class,
                R.id.tv_sub_manager to SubscriptionActivity::class, R.id.rl_language to LanguageActivity::class,
                R.id.tv_bind_code to ActivateActivity::class)
            // Each row must open its own screen. The 2 s idle after each tap lets the next tap
            // through the guard checked below.
            val opened = rows.mapValues { (id, cls) ->
                val i = click(tab, me, id)
                assertEquals(cls.java.name, i?.component?.className)
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000))
                i!!
            }
            // A second tap within 2 s opens nothing.
            assertNotNull(click(tab, me, R.id.rl_about))
            assertNull(click(tab, me, R.id.rl_problem))
            // Once 2 s have passed, the same row opens again.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000))
            assertNotNull(click(tab, me, R.id.rl_problem))

            // The device-info screen is opened with the intent the Me row produced, so any extras
            // that intent carries are used.
            val info = open(DeviceInfoActivity::class.java, opened.getValue(R.id.rl_device_info)).get()
            assertEquals("DocsPhoneModelNumber12345", text(info, R.id.tv_info_model))
            assertEquals("DocsMaker", text(info, R.id.tv_info_brand))
            assertEquals("DocsPhoneModelNumber12345", text(info, R.id.tv_info_name))
            assertEquals(text(tab, R.id.tv_android_version), text(info, R.id.tv_info_version))
            // The space text only has to contain the "/" separator.
            assertTrue(text(info, R.id.tv_info_space).contains("/"))
            info.finish()
        }
    }

    @Test
    fun cleanCacheDeletesCacheFilesUnlessATransferRuns() {
        withMePage { tab, me ->
            val f = File(tab.cacheDir, "docs-test.tmp").apply { writeText("x") }
            // The running case comes first: its dialog warns and OK keeps the file. The idle case
            // then shows the clear-cache message, and OK deletes the file; reversing the order
            // would leave no file to test.
            for (running in listOf(true, false)) {
                GlobalConstant.isTransferClearFile = running
                me.findViewById<View>(R.id.rl_clean_cache).performClick()
                val d = ShadowDialog.getLatestDialog()
                val msg = if (running) R.string.RuningDeleteMessage else R.string.ClearCacheMessage
                assertEquals(tab.getString(msg), d.findViewById<TextView>(R.id.tv_dialog_message).text.toString())
                d.findViewById<View>(R.id.tv_dialog_ok).performClick()
                assertEquals(running, f.exists())
            }
            // Resets the static flag so later tests see no transfer running.
            GlobalConstant.isTransferClearFile = false
        }
    }

    @Test
    fun aboutAndHelpOpenTheirDocuments() {
        val about = open(AboutActivity::class.java).get()
        assertEquals(app.getString(R.string.app_name), text(about, R.id.tv_about_name))
        assertTrue(text(about, R.id.tv_about_version).endsWith(BuildConfig.VERSION_NAME))
        val help = open(ProblemActivity::class.java).get()
        val rows = listOf(about to R.id.rl_about_agreement, about to R.id.rl_about_privacy,
            help to R.id.rl_tutorial, help to R.id.rl_faq)
        // The index in rows is the flag expected on the PDFActivity intent: agreement 0, privacy
        // 1, tutorial 2, FAQ 3.
        rows.forEachIndexed { flag, (a, id) ->
            val i = click(a, a.window.decorView, id)!!
            assertEquals(PDFActivity::class.java.name, i.component!!.className)
            assertEquals(flag, i.getIntExtra("flag", -1))
        }
        about.finish(); help.finish()
    }

    @Test
    fun pdfFlagsPickFileAndTitleInZhAndEn() {
        val cases = listOf("eula" to R.string.MyDeviceUserAgreement, "privacy" to R.string.MyDevicePrivacyPolicy,
            "tutorial" to R.string.MyDeviceHelpTutorials, "faq" to R.string.MyDeviceHelpQuestion)
        // isZH chooses the suffix, -zh-Hans.pdf or -en.pdf, which is appended to the base name
        // that the flag picks.
        for (zh in listOf(false, true)) {
            SpUtil.setBoolean("isZH", zh)
            val suffix = if (zh) "-zh-Hans.pdf" else "-en.pdf"
            cases.forEachIndexed { flag, (file, title) ->
                val c = open(PDFActivity::class.java, Intent(app, PDFActivity::class.java).putExtra("flag", flag))
                assertEquals(file + suffix, c.get().pdfName)
                assertEquals(c.get().getString(title), text(c.get(), R.id.tv_pdf_title))
                c.pause().stop().destroy()
            }
            // A pdfUrl extra overrides flag 1: the file becomes subscription plus the suffix and
            // the title stays empty.
            val c = open(PDFActivity::class.java, Intent(app, PDFActivity::class.java)
                .putExtra("flag", 1).putExtra("pdfUrl", "https://example.invalid/terms.pdf"))
            assertEquals("subscription$suffix", c.get().pdfName)
            assertEquals("", text(c.get(), R.id.tv_pdf_title))
            // The viewer reads the asset (copied to the cache); pdfium's natives are missing on the JVM,
            // which the viewer reports as a load error while the screen stays open.
            val size = app.assets.open(c.get().pdfName).use { it.readBytes().size }.toLong()
            // The copy counts as finished when a cache file starting with the asset's name has the
            // asset's full size; the loop below polls for up to 10 s.
            fun copied() = c.get().cacheDir.listFiles()!!.any { it.name.startsWith(c.get().pdfName) && it.length() == size }
            val end = System.currentTimeMillis() + 10_000
            while (!copied() && System.currentTimeMillis() < end) StartApp.idle(50)
            // This extra idle gives the viewer time to report its load error before the test
            // checks that the screen is still open.
            StartApp.idle(300)
            assertTrue(copied())
            assertFalse(c.get().isFinishing)
            c.pause().stop().destroy()
        }
    }

    @Test
    fun testScreenPicksOneImageUnderCode200() {
        val a = open(TestActivity::class.java).get()
        a.findViewById<View>(R.id.bt_dialog).performClick()
        // The button starts an activity for result with request code 200, opening a GET_CONTENT
        // picker for images.
        val r = shadowOf(a).nextStartedActivityForResult
        assertEquals(200, r.requestCode)
        assertEquals(Intent.ACTION_GET_CONTENT, r.intent.action)
        assertEquals("image/*", r.intent.type)
        // The default of true makes the check fail if the extra is missing, so the intent must set
        // it to false explicitly.
        assertFalse(r.intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, true))
        // The picked image comes back to onSelectFinish, which makes the status bar translucent.
        shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, Intent())
        assertEquals(Color.TRANSPARENT, a.window.statusBarColor)
        a.finish()
    }
}
