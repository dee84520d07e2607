/*
 * Checks the send-email screen launched with flag 0. An address such as lee@test is refused with
 * the invalid-email text and sends nothing. A valid address finishes the screen with the success
 * toast and exactly one send request to the member server, carrying that address and category 0.
 */
package com.cytebex.fonebackup.account

import android.content.Intent
import com.cytebex.fonebackup.R
import com.cytebex.fonebackup.ui.activity.SendEmailActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast
import standin.member.MemberServer

@RunWith(RobolectricTestRunner::class)
class SendEmailTest : StandInTest() {
    @Test
    fun invalidAddressIsRefusedAndValidOneIsSent() {
        val app = RuntimeEnvironment.getApplication()
        val send = launch(SendEmailActivity::class.java, Intent(app, SendEmailActivity::class.java).putExtra("flag", 0)).get()
        send.type(R.id.ed_email, "lee@test")
        send.click(R.id.tv_send_email)
        assertEquals(send.getString(R.string.Login_InvalidEmail), send.text(R.id.tv_send_email_error))
        send.type(R.id.ed_email, "lee@test.dev")
        send.click(R.id.tv_send_email)
        waitFor("sent") { send.isFinishing }
        assertEquals(app.getString(R.string.SendEmail_Success), ShadowToast.getTextOfLatestToast())
        // The request list holding only SEND_DATA shows that the refused address never reached the
        // server.
        assertEquals(listOf(MemberServer.SEND_DATA), server.requests)
        assertEquals("lee@test.dev", server.sent.single()["email"])
        assertEquals("0", server.sent.single()["category"])
    }
}
