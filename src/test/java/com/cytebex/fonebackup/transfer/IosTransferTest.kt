/*
 * Drives the app's iOS mode against `IosPeer` on the loopback link, covering send, receive and the
 * switch back to Android. Setup has to run in order: clear the static P2P state, start the
 * manifest providers, bind both iOS services, and launch the tab screen. It then gives the shadow
 * Wi-Fi Direct manager a group, switches to the iOS tab, and waits for both service bindings
 * before the peer connects to the app's host address. `next` reads the peer's message queue and
 * drops any command whose opcode differs. Teardown undoes the static P2P state and the live data
 * so that the next test starts unlinked.
 */
package com.cytebex.fonebackup.transfer

import android.app.Service
import android.net.wifi.p2p.WifiP2pGroup
import android.os.Environment
import android.view.View
import android.view.ViewGroup
import com.cytebex.fonebackup.R
import com.cytebex.fonebackup.model.Message
import com.cytebex.fonebackup.model.Record
import com.cytebex.fonebackup.p2p.P2PManager
import com.cytebex.fonebackup.service.IOSFileService
import com.cytebex.fonebackup.service.IOSMessageService
import com.cytebex.fonebackup.ui.activity.TabActivity
import com.cytebex.fonebackup.ui.fragment.ConnectFragment
import com.cytebex.fonebackup.ui.fragment.TransferFragment
import iospeer.IosPeer
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowDialog
import org.json.JSONObject
import java.io.File

@RunWith(RobolectricTestRunner::class)
class IosTransferTest {
    @get:Rule
    val tmp = TemporaryFolder()
    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var services: List<ServiceController<out Service>>
    private lateinit var tab: ActivityController<TabActivity>
    private lateinit var connect: ConnectFragment
    private lateinit var transfer: TransferFragment
    private lateinit var peer: IosPeer

    /** Picks a Connect tab and says yes to the switch. */
    private fun pickTab(position: Int) {
        (connect.requireView().findViewById<ViewGroup>(R.id.tl_2).getChildAt(0) as ViewGroup).getChildAt(position).performClick()
        // Switching tabs asks for confirmation; the latest dialog is that prompt, and OK commits
        // the switch.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_dialog_ok).performClick()
    }

    /** The next command from the phone with opcode, skipping others. */
    private fun next(opcode: Int): JSONObject {
        var found: JSONObject? = null
        // Commands polled before the match are discarded, so the order in which a test asks for
        // opcodes matters.
        until("opcode $opcode") { found = peer.messages.poll()?.takeIf { it.optInt("opcode") == opcode }; found != null }
        return found!!
    }

    @Before
    fun iosMode() {
        resetP2P()
        startProviders()
        services = listOf(serve(IOSMessageService::class.java), serve(IOSFileService::class.java))
        tab = Robolectric.buildActivity(TabActivity::class.java).setup()
        connect = tab.get().connectFragment!!
        transfer = tab.get().transferFragment!!
        // Gives the shadow Wi-Fi Direct manager a group with a name and passphrase for the app's
        // channel.
        shadowOf(P2PManager.manager).setGroupInfo(P2PManager.channel, WifiP2pGroup().apply { networkName = "DIRECT-ab"; passphrase = "pass1234" })
        pickTab(1)
        until("iOS services") { connect.mIOSMessageService != null && connect.mIOSFileService != null }
        peer = IosPeer(P2PManager.host()!!, tmp.newFolder("iphone"))
        // The iPhone counts as joined only when the app's iOS link live data turns true; tests
        // start from there.
        until("iPhone joined") { P2PManager.connectIOSLiveData.value == true }
    }

    @After
    fun close() {
        services.forEach { it.destroy() }
        peer.close()
        tab.pause().stop().destroy()
        resetP2P()
        // The live data is static and would otherwise carry the joined state into the next test.
        P2PManager.connectIOSLiveData.value = false
    }

    @Test
    fun phoneAsksAndTheIphoneAccepts() {
        val file = randomFile(tmp.root, "photo.jpg", 300_000)
        // Selects the file the way a picker does; the send bar and its popup then send it.
        transfer.viewModels.toggleState(Record(file.name, file.path, "", file.length(), 0, false))
        transfer.requireView().findViewById<View>(R.id.fl_send).performClick()
        transfer.selectedPopupWindow!!.contentView.performClick()
        val ask = next(IosPeer.ASK_FOR_SEND)
        assertEquals(file.name, ask.getJSONObject("operand").getJSONArray("resources").getJSONObject(0).getString("name"))
        peer.reply(true)
        // Waits both for the peer to hold the file and for the single task to reach state 4.
        until("file sent") { peer.files.isNotEmpty() && tasks().singleOrNull()?.state == 4 }
        assertArrayEquals(file.readBytes(), peer.files.single().readBytes())
        assertEquals(listOf(Message.SELF, "iPhone", "ios-peer"), tasks().single().let { listOf(it.from, it.deviceName, it.deviceUuid) })
    }

    @Test
    fun iphoneSendsAFile() {
        // The transfer page's listener must be the one installed on the iOS message service, or
        // offers would not reach the page.
        assertSame(transfer.messageListener, connect.mIOSMessageService!!.iosMessageListener)
        val file = randomFile(tmp.root, "notes.pdf", 70_000)
        peer.offer(file)
        // A visible badge means the ask reached the page; the uid of the ask must be the peer's.
        until("ask shown") { transfer.requireView().findViewById<View>(R.id.badge_view).visibility == View.VISIBLE }
        assertEquals("ios-peer", P2PManager.p2pIosInfoLiveData.value!!.operand.uid)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_dialog_ok).performClick()
        assertTrue(next(IosPeer.REPLY).getJSONObject("operand").getBoolean("ok"))
        peer.sendFile(file)
        until("file received") { tasks().singleOrNull()?.state == 0 }
        // Received files land in Downloads/receive under the app's external files directory.
        val saved = File(File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "receive"), file.name)
        assertArrayEquals(file.readBytes(), saved.readBytes())
        val task = tasks().single()
        assertEquals(listOf(Message.OTHER, "iPhone"), listOf(task.from, task.deviceName))
        assertEquals(listOf(saved.path), db { getRecordsByParentId(task.taskParentId) }.map { it.path })
    }

    @Test
    fun backToAndroidUnbindsAndStopsBothServices() {
        val bound = listOf(connect.mIOSMessageServiceConnect, connect.mIOSFileServiceConnect)
        // Drains stopped-service records left from setup so that only the stops caused by the
        // switch are counted.
        generateSequence { shadowOf(app).nextStoppedService }.count()
        pickTab(0)
        val stopped = generateSequence { shadowOf(app).nextStoppedService }.map { it.component!!.className }.toList()
        // Expects the message service to stop before the file service, and nothing else to stop.
        assertEquals(listOf(IOSMessageService::class.java.name, IOSFileService::class.java.name), stopped)
        assertEquals(bound, shadowOf(app).unboundServiceConnections)
        assertTrue(connect.mIOSMessageServiceConnect == null && connect.mIOSFileServiceConnect == null)
    }
}
