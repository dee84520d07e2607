/*
 * Shared test helpers plus end-to-end Android-to-Android transfer tests against `Peer`, an
 * in-process second phone on loopback. `Peer` listens on the two ports the app dials. Socket 0
 * carries JSON commands into `messages`, and socket 1 carries file frames whose states go into
 * `states` and to `onFileState`. Setup starts the services, fakes a formed Wi-Fi Direct group
 * owned by loopback, waits for both sockets and both fragment bindings, and then has the peer
 * introduce itself. Tests drive the page or the peer and poll the database and live data through
 * `until`, `db` and `tasks`.
 */
package com.cytebex.fonebackup.transfer

import android.app.Service
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.net.wifi.p2p.WifiP2pInfo
import android.net.wifi.p2p.WifiP2pManager
import android.os.Environment
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import cn.simonlee.widget.badgeview.BadgeView
import com.blankj.utilcode.util.UtilsFileProvider
import com.cytebex.fonebackup.R
import com.cytebex.fonebackup.io.FileReader
import com.cytebex.fonebackup.io.FileWriter
import com.cytebex.fonebackup.io.ProtocolByte
import com.cytebex.fonebackup.io.StringReader
import com.cytebex.fonebackup.io.StringWriter
import com.cytebex.fonebackup.io.Writer
import com.cytebex.fonebackup.io.state.ProcessState
import com.cytebex.fonebackup.io.state.State
import com.cytebex.fonebackup.io.state.SuccessState
import com.cytebex.fonebackup.model.AMCommandType
import com.cytebex.fonebackup.model.Message
import com.cytebex.fonebackup.model.OperaReceiveEntity
import com.cytebex.fonebackup.model.ReceiveEntity
import com.cytebex.fonebackup.model.ReceiveResourcesEntity
import com.cytebex.fonebackup.model.Record
import com.cytebex.fonebackup.model.TaskRecord
import com.cytebex.fonebackup.db.RecordDao
import com.cytebex.fonebackup.p2p.P2PManager
import com.cytebex.fonebackup.repository.DataBaseDataSource
import com.cytebex.fonebackup.service.FileService
import com.cytebex.fonebackup.service.MessageService
import com.cytebex.fonebackup.common.GlobalConstant
import com.cytebex.fonebackup.ui.activity.HistoryDetailActivity
import com.cytebex.fonebackup.ui.activity.TabActivity
import com.cytebex.fonebackup.ui.fragment.MyDeviceFragment
import com.cytebex.fonebackup.ui.fragment.TransferFragment
import com.google.gson.Gson
import com.jeremyliao.liveeventbus.LiveEventBus
import com.yanzhenjie.recyclerview.SwipeRecyclerView
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
import java.io.BufferedInputStream
import java.io.Closeable
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.Socket
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.LinkedBlockingQueue
import kotlin.concurrent.thread
import kotlin.random.Random

/** Idles the main looper until cond holds, failing after ms. */
fun until(what: String, ms: Long = 15000, cond: () -> Boolean) {
    // Real time bounds the wait, while the main looper's clock advances only through idleFor.
    val end = System.currentTimeMillis() + ms
    while (!cond()) {
        // A timeout throws IllegalStateException carrying the label.
        check(System.currentTimeMillis() < end) { "timed out: $what" }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        // Sleeping in real time lets the app's socket and IO threads progress between looper
        // steps.
        Thread.sleep(10)
    }
}

/**
 * Runs ms / 10 steps, rounded down: idle(300) runs 30 steps, and anything under 10 runs none.
 */
fun idle(ms: Long) = repeat((ms / 10).toInt()) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
    Thread.sleep(10)
}

/** The system starts the manifest's providers: utilcodex's sets up its Utils, which DeviceUtils needs off the main thread. */
fun startProviders() = RuntimeEnvironment.getApplication().let {
    // Builds the provider with its manifest info, including meta-data, as the system would.
    Robolectric.buildContentProvider(UtilsFileProvider::class.java)
        .create(it.packageManager.getProviderInfo(ComponentName(it, UtilsFileProvider::class.java), PackageManager.GET_META_DATA))
}

/** P2PManager keeps the Wi-Fi Direct channel of the Application it first met; each test has its own. */
fun resetP2P() {
    // Nulled so that the next registration makes a fresh manager and channel for this test's
    // Application.
    P2PManager.manager = null
    P2PManager.channel = null
}

/** A service the way the system runs it: created, and handed to whoever binds it. */
fun <T : Service> serve(cls: Class<T>): ServiceController<T> = Robolectric.buildService(cls).create().also {
    val app = RuntimeEnvironment.getApplication()
    // The service is created but not started; its binder is returned to any bindService for that
    // component, so the app's bindings connect at once.
    shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(Intent(app, cls), ComponentName(app, cls), it.get().onBind(null))
}

/**
 * The seed is the size, so files of equal size have equal bytes; each run writes the same content.
 */
fun randomFile(dir: File, name: String, size: Int) = File(dir, name).apply { writeBytes(Random(size).nextBytes(size)) }

/** The other phone on loopback, from the app's io classes, listening where the app dials the group owner; hold stops reading. */
class Peer(dir: File, ports: List<Int>) : Closeable {
    private val servers = ports.map {
        // reuseAddress lets a new test bind ports that an earlier test just closed. The small
        // receive buffer is set before bind, so accepted sockets inherit it and the sender stalls
        // soon once `hold` stops reading.
        ServerSocket().apply { reuseAddress = true; receiveBufferSize = 16 * 1024; bind(InetSocketAddress(InetAddress.getLoopbackAddress(), it)) }
    }
    /**
     * Index 0 is the message socket and index 1 the file socket, each filled when its connection
     * is accepted.
     */
    private val sockets = arrayOfNulls<Socket>(2)
    val messages = LinkedBlockingQueue<JSONObject>()
    /**
     * Filled on the reader threads and read from the test thread, hence the concurrent list.
     */
    val states = CopyOnWriteArrayList<State>()
    /**
     * Read by the reader threads on every frame; volatile makes the test thread's change visible
     * to them.
     */
    @Volatile var hold = false
    /**
     * Called on the file reader thread for each state, after it is stored in `states`.
     */
    var onFileState: (State) -> Unit = {}

    init {
        serve(0, StringReader { messages.add(JSONObject(it.data as String)) })
        serve(1, FileReader(dir) { states.add(it); onFileState(it) })
    }

    private fun serve(i: Int, reader: (ProtocolByte) -> Unit) = thread(isDaemon = true) {
        try {
            // Accepts exactly one connection per port; a reconnect would not be served.
            val input = DataInputStream(BufferedInputStream(servers[i].accept().also { sockets[i] = it }.getInputStream()))
            while (true) {
                // While held, no frame is read, so the app's writes back up once the socket
                // buffers fill.
                while (hold) Thread.sleep(5)
                reader(ProtocolByte.read(input))
            }
        } catch (e: Exception) {
        }
    }

    /**
     * True only after both ports accepted, which setup waits for.
     */
    val connected get() = sockets.all { it != null }

    /**
     * Synchronized so that two threads cannot interleave the frames of a message and a file.
     */
    @Synchronized
    fun send(i: Int, writer: Writer) {
        val out = DataOutputStream(sockets[i]!!.getOutputStream())
        writer.forEach { it.write(out) }
        out.flush()
    }

    fun say(json: String) = send(0, StringWriter(json))

    fun sendFile(f: File) = send(1, FileWriter(f, Record(f.name, f.path, "", f.length(), f.lastModified(), false)))

    /** The next command with opcode, skipping others. */
    fun next(opcode: Int): JSONObject {
        var found: JSONObject? = null
        until("opcode $opcode") { found = messages.poll()?.takeIf { it.optInt("opcode") == opcode }; found != null }
        return found!!
    }

    /**
     * Files the peer finished receiving, in arrival order; each record's path is where the peer
     * stored it.
     */
    fun received() = states.filterIsInstance<SuccessState>().map { it.data as Record }

    override fun close() {
        // Closing the sockets ends the reader threads' blocked reads; the app sees the link drop.
        sockets.forEach { it?.close() }
        servers.forEach { it.close() }
    }
}

/**
 * The count is taken as given, apart from the files, so an ask can claim 100 files with no
 * resources. The size is the sum of the file lengths, so files of 150000 and 10 bytes give 150010.
 */
fun askJson(count: Int, files: List<File>) = Gson().toJson(OperaReceiveEntity(ReceiveEntity(count, files.sumOf { it.length() }, "key",
    ArrayList(files.map { ReceiveResourcesEntity(null, 0, 0, it.length(), "1", false, it.name, "") }), "peer-uid"),
    AMCommandType.AMCommandAskForSend.value))

fun <D> db(action: suspend RecordDao.() -> D): D = runBlocking { DataBaseDataSource().recordDao(RuntimeEnvironment.getApplication(), action) }

fun tasks(): List<TaskRecord> = db { taskRecord() }

@RunWith(RobolectricTestRunner::class)
class TransferTest {
    @get:Rule
    val tmp = TemporaryFolder()
    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var services: List<ServiceController<out Service>>
    private lateinit var peer: Peer
    private lateinit var tab: ActivityController<TabActivity>
    private lateinit var fragment: TransferFragment
    private val progress = CopyOnWriteArrayList<Int>()
    /**
     * Collects every progress value posted on the global bus during a test; `close` removes it,
     * because the bus outlives the test.
     */
    private val progressObserver = Observer<Int> { progress.add(it) }

    @Before
    fun connect() {
        resetP2P()
        startProviders()
        services = listOf(serve(MessageService::class.java), serve(FileService::class.java))
        peer = Peer(tmp.newFolder("peer"), listOf(MessageService.PORT, FileService.PORT))
        tab = Robolectric.buildActivity(TabActivity::class.java).setup()
        fragment = tab.get().transferFragment!!
        LiveEventBus.get("currentProgress", Int::class.java).observeForever(progressObserver)
        // Wi-Fi Direct reports a group this phone joined; the owner (the peer) is at the loopback address.
        P2PManager.register(app)
        // Reports a formed group whose owner is loopback, so the app dials the peer's listening
        // ports.
        app.sendBroadcast(Intent(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION).putExtra(WifiP2pManager.EXTRA_WIFI_P2P_INFO,
            WifiP2pInfo().apply { groupFormed = true; groupOwnerAddress = InetAddress.getLoopbackAddress() }))
        until("link") { peer.connected && fragment.mService != null && fragment.mFileService != null }
        // The peer's first message gives its name and uid; the app's Android link flag only turns
        // true after it.
        peer.say(JSONObject().put("deviceName", "PeerPhone").put("uid", "peer-uid").toString())
        until("android link") { P2PManager.connectAndroidLiveData.value == true }
    }

    @After
    fun close() {
        LiveEventBus.get("currentProgress", Int::class.java).removeObserver(progressObserver)
        services.forEach { it.destroy() }
        peer.close()
        tab.pause().stop().destroy()
        resetP2P()
        // The P2P manager and its live data are static, so every flag set during the test is reset
        // here.
        P2PManager.unregister(app)
        P2PManager.connectLiveData.value = false
        P2PManager.connectAndroidLiveData.value = false
        P2PManager.p2pInfoLiveData.value = null
    }

    private fun view(id: Int): View = fragment.requireView().findViewById(id)

    /** Selects files the way the pickers do, then sends through the send bar's popup. */
    private fun select(vararg files: File) {
        // Adds each file to the shared selection as a picker would, with size and modified time.
        files.forEach { fragment.viewModels.toggleState(Record(it.name, it.path, "", it.length(), it.lastModified(), false)) }
        view(R.id.fl_send).performClick()
        fragment.selectedPopupWindow!!.contentView.performClick()
    }

    /**
     * Reads a text view of the send-progress row from the activity.
     */
    private fun sendRow(id: Int) = tab.get().findViewById<TextView>(id).text.toString()

    @Test
    fun sendsTwoFilesThePeerAccepts() {
        val files = listOf(randomFile(tmp.root, "a.bin", 200_000), randomFile(tmp.root, "b.txt", 3000))
        select(*files.toTypedArray())
        val ask = peer.next(AMCommandType.AMCommandAskForSend.value).getJSONObject("operand")
        assertEquals(2, ask.getInt("count"))
        // 200000 + 3000 bytes in the ask's total size.
        assertEquals(203_000L, ask.getLong("size"))
        assertTrue(fragment.dialog!!.isShowing)
        // The peer accepts; the app then sends both files over the file socket.
        peer.say("""{"opcode":10002,"operand":{"ok":true}}""")
        until("files sent") { tasks().singleOrNull()?.state == 4 && peer.received().size == 2 }
        // Received records keep the send order, so the index pairs each source with its copy.
        files.forEachIndexed { i, f -> assertArrayEquals(f.readBytes(), File(peer.received()[i].path).readBytes()) }
        val task = tasks().single()
        assertEquals(listOf(Message.SELF, 2, "PeerPhone", "peer-uid"), listOf(task.from, task.count, task.deviceName, task.deviceUuid))
        assertEquals(files.map { it.name }, db { getRecordsByParentId(task.taskParentId) }.map { it.name })
        assertTrue(db { taskRecordWithReceiveFromId(task.taskParentId)!!.resources!! }.all { it.isFinish })
        assertFalse(fragment.dialog!!.isShowing)
        // A finished send closes the dialog and empties the selection.
        assertTrue(fragment.viewModels.selectedRecords.isEmpty())
        val history = tab.get().findViewById<SwipeRecyclerView>(R.id.rv_send_history).adapter!!
        // Waits for the progress bus and the send row to reach 100, and for one history row; the
        // row then names the last file sent.
        until("rows") { progress.lastOrNull() == 100 && sendRow(R.id.tv_speed) == "100%" && history.itemCount == 1 }
        assertEquals("b.txt", sendRow(R.id.tv_file_name))
    }

    @Test
    fun receivesTwoFilesAfterAskingTheUser() {
        val badge = view(R.id.badge_view) as BadgeView
        // 100 files show as 99+; a no goes back to the peer and clears the badge.
        peer.say(askJson(100, emptyList()))
        until("ask") { badge.visibility == View.VISIBLE }
        assertEquals("99+" to View.VISIBLE, badge.badge.badgeText to badge.visibility)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_dialog_cancel).performClick()
        // Cancel sends a reply whose ok is false and hides the badge.
        assertFalse(peer.next(AMCommandType.AMCommandRequestReplay.value).getJSONObject("operand").getBoolean("ok"))
        assertEquals(View.GONE, badge.visibility)

        val files = listOf(randomFile(tmp.root, "c.jpg", 150_000), randomFile(tmp.root, "d.txt", 10))
        peer.say(askJson(2, files))
        until("ask") { badge.visibility == View.VISIBLE }
        assertEquals("2", badge.badge.badgeText)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_dialog_ok).performClick()
        assertTrue(peer.next(AMCommandType.AMCommandRequestReplay.value).getJSONObject("operand").getBoolean("ok"))
        // The files come after the reply, in order, and are stored in Downloads/receive.
        files.forEach { peer.sendFile(it) }
        until("files received") { tasks().singleOrNull()?.state == 0 }
        val dir = File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "receive")
        files.forEach { assertArrayEquals(it.readBytes(), File(dir, it.name).readBytes()) }
        val task = tasks().single()
        assertEquals(listOf(Message.OTHER, 2, "PeerPhone", "peer-uid"), listOf(task.from, task.count, task.deviceName, task.deviceUuid))
        assertEquals(files.map { File(dir, it.name).path }, db { getRecordsByParentId(task.taskParentId) }.map { it.path })
        assertTrue(db { taskRecordWithReceiveFromId(task.taskParentId)!!.resources!! }.all { it.isFinish })
        until("rows") { progress.lastOrNull() == 100 && sendRow(R.id.tv_speed) == "100%" && badge.visibility == View.GONE }
        assertEquals("d.txt", sendRow(R.id.tv_file_name))
    }

    @Test
    fun askEndsWhenThePeerDeclinesOrTheUserCancels() {
        val file = randomFile(tmp.root, "e.bin", 1000)
        // The peer declines; the dialog closes and no task is written.
        select(file)
        peer.next(AMCommandType.AMCommandAskForSend.value)
        peer.say("""{"opcode":10002,"operand":{"ok":false}}""")
        until("dialog closed") { !fragment.dialog!!.isShowing }
        assertTrue(tasks().isEmpty())

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // Sends again from the send bar without selecting anew, so the decline must have kept the
        // selection.
        view(R.id.fl_send).performClick()
        fragment.selectedPopupWindow!!.contentView.performClick()
        peer.next(AMCommandType.AMCommandAskForSend.value)
        // A user cancel sends a stop-task command, clears the selection, writes no task, and the
        // peer receives no file state.
        fragment.dialog!!.findViewById<View>(R.id.tv_dialog_cancel).performClick()
        peer.next(AMCommandType.AMCommandSendStopTask.value)
        assertTrue(fragment.viewModels.selectedRecords.isEmpty())
        assertTrue(tasks().isEmpty())
        assertTrue(peer.states.isEmpty())
    }

    @Test
    fun pausesAndResumesMidTransfer() {
        // 16 MiB, large enough that pausing lands partway through.
        val file = randomFile(tmp.root, "big.bin", 16 shl 20)
        // The peer's user pauses once the first bytes are in and stops reading meanwhile.
        peer.onFileState = {
            if (it is ProcessState && it.process > 0 && !peer.hold && peer.states.none { s -> s is SuccessState }) {
                peer.hold = true
                peer.say("{\"opcode\":${AMCommandType.AMCommandReceivePauseTask.value}}")
                peer.onFileState = {}
            }
        }
        select(file)
        peer.next(AMCommandType.AMCommandAskForSend.value)
        peer.say("""{"opcode":10002,"operand":{"ok":true}}""")
        until("paused") { tasks().singleOrNull()?.state == 6 }
        idle(300)
        // The peer reads again, so it drains what was already in flight.
        peer.hold = false
        var seen = -1
        // Passes only when no new state arrives across a 300 ms sleep, so the sender has stopped.
        until("sending stopped") { (peer.states.size == seen).also { seen = peer.states.size; Thread.sleep(300) } }
        assertTrue(peer.received().isEmpty())
        // The last state read is short of the file's length, so the pause cut the file partway.
        assertTrue((peer.states.last() as ProcessState).process < file.length())

        peer.say("{\"opcode\":${AMCommandType.AMCommandReceiveResumeTask.value}}")
        until("resumed") { peer.received().size == 1 && tasks().single().state == 4 }
        assertArrayEquals(file.readBytes(), File(peer.received().single().path).readBytes())
    }

    @Test
    fun theTransferPageHearsThePeerWhileAndAfterAHistoryDetailShows() {
        val badge = view(R.id.badge_view) as BadgeView
        val files = listOf(randomFile(tmp.root, "h.txt", 10))
        peer.say(askJson(1, files))
        until("ask") { badge.visibility == View.VISIBLE }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_dialog_ok).performClick()
        peer.next(AMCommandType.AMCommandRequestReplay.value)
        // The ask is accepted but no file is sent, so the task waits at state 3.
        until("task") { tasks().singleOrNull()?.state == 3 }
        val detail = Robolectric.buildActivity(HistoryDetailActivity::class.java, Intent(app, HistoryDetailActivity::class.java)
            .putExtra("deviceName", "PeerPhone").putExtra("uuId", "peer-uid")).setup()
        // The detail screen binds the service too; while it shows, the peer's pause must still
        // reach the task.
        until("detail bound") { detail.get().mService != null }
        peer.say("{\"opcode\":${AMCommandType.AMCommandSendPauseTask.value}}")
        until("paused") { tasks().single().state == 6 }
        detail.pause().stop().destroy()
        val asked = ShadowDialog.getLatestDialog()
        peer.say(askJson(1, files))
        // After the detail screen is destroyed, a new ask must still open a new dialog, so the
        // page keeps listening.
        until("asked again") { ShadowDialog.getLatestDialog() !== asked && ShadowDialog.getLatestDialog().isShowing }
    }

    @Test
    fun aSelectedFileDeletedBeforeSendingFailsAloneAndTheLinkStays() {
        val (notes, report) = listOf(randomFile(tmp.root, "notes.txt", 3000), randomFile(tmp.root, "report.pdf", 5000))
        select(notes, report)
        peer.next(AMCommandType.AMCommandAskForSend.value)
        // Deleted after the ask but before the accept, so only notes.txt arrives, the task still
        // reaches state 4, and the link stays up.
        report.delete()
        peer.say("""{"opcode":10002,"operand":{"ok":true}}""")
        until("task ended") { tasks().singleOrNull()?.state == 4 && peer.received().size == 1 }
        assertEquals("notes.txt", peer.received().single().name)
        idle(300)
        assertTrue(P2PManager.connectLiveData.value!!)
    }

    @Test
    fun cleanCacheClearsNothingWhileATransferRuns() {
        // The cache-clean control sits on the my-device page, which is found among the activity's
        // fragments.
        val me = tab.get().supportFragmentManager.fragments.first { it is MyDeviceFragment }.requireView()
        val cached = File(app.cacheDir, "kept.tmp").apply { writeText("x") }
        val file = randomFile(tmp.root, "g.txt", 10)
        peer.say(askJson(1, listOf(file)))
        until("ask") { (view(R.id.badge_view) as BadgeView).visibility == View.VISIBLE }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_dialog_ok).performClick()
        peer.next(AMCommandType.AMCommandRequestReplay.value)
        // Asked while a receive is under way, so the prompt shows the running-transfer message and
        // confirming deletes nothing.
        me.findViewById<View>(R.id.rl_clean_cache).performClick()
        ShadowDialog.getLatestDialog().run {
            assertEquals(app.getString(R.string.RuningDeleteMessage), findViewById<TextView>(R.id.tv_dialog_message).text.toString())
            findViewById<View>(R.id.tv_dialog_ok).performClick()
        }
        assertTrue(cached.exists())
        peer.sendFile(file)
        until("received") { tasks().singleOrNull()?.state == 0 }
        // Once the receive completes, the transfer clean-file flag must read false.
        assertFalse(GlobalConstant.isTransferClearFile)
    }

    @Test
    fun droppedLinkSetsConnectLiveDataFalse() {
        assertTrue(P2PManager.connectLiveData.value!!)
        // Closing the peer drops both sockets; the app must clear both link flags.
        peer.close()
        until("link down") { P2PManager.connectLiveData.value == false && P2PManager.connectAndroidLiveData.value == false }
    }
}
