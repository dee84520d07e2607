/*
 * Checks the paid-account screens against the member server's billing. The subscription page shows
 * expiry, plan name and price, and can cancel auto-renew. The purchase page lists prices and terms
 * but leaves an unpaid account free, and an activation code is refused. The desktop code page
 * shows the account's code with a QR image, lists a bound desktop and unbinds it. Where a test
 * needs a paid plan, billing is set on the server before sign-in.
 */
package com.cytebex.fonebackup.account

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.cytebex.fonebackup.R
import com.cytebex.fonebackup.ui.activity.ActivateActivity
import com.cytebex.fonebackup.ui.activity.DesktopCodeActivity
import com.cytebex.fonebackup.ui.activity.PDFActivity
import com.cytebex.fonebackup.ui.activity.PurchaseActivity
import com.cytebex.fonebackup.utils.SpUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.text.SimpleDateFormat
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class VipScreensTest : StandInTest() {
    /**
     * Expiry 90 days ahead, shared by every test here that sets a paid plan.
     */
    private val until = System.currentTimeMillis() + 90L * 86_400_000

    @Test
    fun subscriptionShowsPlanAndCancelsAutoRenew() {
        server.billing.setPaid("hal@test.dev", 2, "262562", until)
        signIn("hal@test.dev")
        val tab = tab()
        me(tab).findViewById<View>(R.id.tv_sub_manager).performClick()
        val sub = next(tab.get()).get()
        // The details load asynchronously, so the date field is polled until it is filled before
        // being compared.
        waitFor("details") { sub.text(R.id.tv_sub_time).isNotEmpty() }
        assertEquals(SimpleDateFormat("yyyy-MM-dd").format(Date(until)), sub.text(R.id.tv_sub_time))
        assertEquals("FoneBackup VIP (" + sub.getString(R.string.Subscription_PackageQuarterly) + ")", sub.text(R.id.tv_product_name))
        assertEquals("$9.95", sub.text(R.id.tv_sub_price))
        sub.click(R.id.tv_cancel_sub)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_dialog_ok).performClick()
        waitFor("cancel") { sub.isFinishing }
        assertFalse(server.billing.current("hal@test.dev")!!.autoRenew)
    }

    @Test
    fun purchaseBuyLeavesAccountFree() {
        signIn("ida@test.dev")
        val buy = launch(PurchaseActivity::class.java).get()
        assertTrue(buy.text(R.id.tv_plan_quarterly).endsWith("$9.95"))
        assertTrue(buy.text(R.id.tv_plan_yearly).endsWith("$19.95"))
        buy.click(R.id.tv_purchase_terms)
        // The terms link must start PDFActivity with a pdfUrl extra; only the intent is checked,
        // nothing is launched.
        val terms = shadowOf(buy).nextStartedActivity
        assertEquals(PDFActivity::class.java.name, terms.component!!.className)
        assertNotNull(terms.getStringExtra("pdfUrl"))
        buy.click(R.id.tv_purchase)
        // Buying without payment shows the unpaid toast, creates no billing record and leaves the
        // stored user info at type 0.
        waitFor("billing answer") { ShadowToast.getTextOfLatestToast() == buy.getString(R.string.Purchase_Unpaid) }
        assertNull(server.billing.current("ida@test.dev"))
        assertTrue(SpUtil.getString("UserInfo").contains("\"type\":0"))
    }

    @Test
    fun activationCodeIsRefused() {
        signIn("jo@test.dev")
        val act = launch(ActivateActivity::class.java).get()
        act.type(R.id.ed_activate_code, "ABCD-EFGH-1234")
        act.click(R.id.tv_activate)
        waitFor("refusal") { act.findViewById<View>(R.id.tv_activate_error).visibility == View.VISIBLE }
        assertEquals("Invalid activation code", act.text(R.id.tv_activate_error))
        // A refused code keeps the screen open and gives the account no plan.
        assertFalse(act.isFinishing)
        assertNull(server.billing.current("jo@test.dev"))
    }

    @Test
    fun desktopCodeShowsCodeAndUnbinds() {
        server.billing.setPaid("kim@test.dev", 2, "262562", until)
        signIn("kim@test.dev")
        val screen = launch(DesktopCodeActivity::class.java, Intent())
        val desk = screen.get()
        waitFor("code") { desk.text(R.id.tv_desktop_code).isNotEmpty() }
        assertEquals(server.account("kim@test.dev")!!.desktopCode, desk.text(R.id.tv_desktop_code))
        assertNotNull(desk.findViewById<ImageView>(R.id.img_desktop_qr).drawable)
        // The desktop is bound directly on the server; the page is paused and resumed before its
        // list is polled for the new row.
        server.bindDesktop(desk.text(R.id.tv_desktop_code), "pc-1", "Office PC")
        screen.pause().resume()
        val list = desk.findViewById<LinearLayout>(R.id.ll_desktops)
        waitFor("desktop listed") { list.childCount == 1 }
        assertEquals("Office PC", list.getChildAt(0).text(R.id.tv_desktop_name))
        // Unbinding from the row must empty both the on-screen list and the account's desktops on
        // the server.
        list.getChildAt(0).findViewById<View>(R.id.tv_desktop_unbind).performClick()
        waitFor("unbound") { list.childCount == 0 }
        assertTrue(server.account("kim@test.dev")!!.desktops.isEmpty())
    }
}
