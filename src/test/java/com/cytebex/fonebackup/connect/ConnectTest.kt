/*
 * Drives the app's main tab activity under Robolectric and replaces the platform Wi-Fi Direct
 * manager with a shadow that reports a peer list the test controls and records every connect
 * target. Each test launches TabActivity, reaches its Connect fragment and steps the main looper
 * by hand. Broadcasts, dialogs and delayed posts therefore run only when idle() or idleFor() is
 * called. State in P2PManager, GlobalConstant and the shadow's companion is static and survives
 * from one test to the next. For that reason reset() clears it before each test, and stop() tears
 * down the activity, every ScanService started by search() and P2PManager's receivers after each.
 */
package com.cytebex.fonebackup.connect

import android.Manifest
import android.content.Context
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.location.LocationManager
import android.net.wifi.WifiManager
import android.net.wifi.p2p.WifiP2pConfig
import android.net.wifi.p2p.WifiP2pDevice
import android.net.wifi.p2p.WifiP2pDeviceList
import android.net.wifi.p2p.WifiP2pGroup
import android.net.wifi.p2p.WifiP2pInfo
import android.net.wifi.p2p.WifiP2pManager
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.lifecycle.Observer
import com.cytebex.fonebackup.R
import com.cytebex.fonebackup.common.GlobalConstant
import com.cytebex.fonebackup.p2p.P2PManager
import com.cytebex.fonebackup.p2p.UnlockReceiver
import com.cytebex.fonebackup.service.IOSMessageService
import com.cytebex.fonebackup.service.MessageService
import com.cytebex.fonebackup.service.ScanService
import com.cytebex.fonebackup.ui.activity.TabActivity
import com.cytebex.fonebackup.ui.fragment.ConnectFragment
import com.cytebex.fonebackup.view.OpenWifiDialog
import com.cytebex.fonebackup.view.SendDialog
import com.flyco.tablayout.SegmentTabLayout
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.jeremyliao.liveeventbus.LiveEventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowWifiP2pManager
import java.net.InetAddress
import java.time.Duration

/** The Connect page over Robolectric's Wi-Fi Direct: search, connect, remember, iOS mode, timeouts. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ConnectTest.P2PShadow::class])
class ConnectTest {
    /** The other phones: discovery and the peer list, which Robolectric's shadow leaves out; records connects. */
    @Implements(WifiP2pManager::class)
    class P2PShadow : ShadowWifiP2pManager() {
        /**
         * Only flips the discovering flag and never calls the listener, so a test can see that a
         * search started without any success or failure callback firing.
         */
        @Implementation
        protected fun discoverPeers(c: WifiP2pManager.Channel?, l: WifiP2pManager.ActionListener?) { discovering = true }

        @Implementation
        protected fun stopPeerDiscovery(c: WifiP2pManager.Channel?, l: WifiP2pManager.ActionListener?) { discovering = false }

        /**
         * Hands the listener a fresh copy of the companion list on every request, so a later
         * peers() call that clears and refills the list does not change a list the app already
         * received.
         */
        @Implementation
        protected fun requestPeers(c: WifiP2pManager.Channel?, l: WifiP2pManager.PeerListListener) =
            l.onPeersAvailable(WifiP2pDeviceList(ArrayList(peers)))

        /**
         * Records the address before delegating, so the Robolectric base class still applies any
         * failure queued with setNextActionFailure. connected therefore lists attempts, not
         * successful connections.
         */
        @Implementation
        override fun connect(c: WifiP2pManager.Channel?, config: WifiP2pConfig, l: WifiP2pManager.ActionListener?) {
            connected.add(config.deviceAddress)
            super.connect(c, config, l)
        }

        /**
         * Companion fields are shared by every shadow instance and outlive a single test, so
         * reset() clears all three before each test.
         */
        companion object {
            val peers = ArrayList<WifiP2pDevice>()
            val connected = ArrayList<String>()
            var discovering = false
        }
    }

    private val app = RuntimeEnvironment.getApplication()
    /**
     * Peer address that the tests tap, expect to be connected to, and expect to find saved under
     * "address" in the "device" preferences.
     */
    private val a = "02:00:00:00:00:0a"
    private var controller: ActivityController<TabActivity>? = null
    /**
     * Every ScanService built by search() is collected here so that stop() can destroy each one
     * after the test.
     */
    private val services = ArrayList<ServiceController<ScanService>>()
    private lateinit var page: ConnectFragment

    @Before
    fun reset() {
        // P2PManager and GlobalConstant keep their state in static fields, which persist across
        // tests in the same Robolectric process. They are put back to a disconnected, empty state
        // before every test.
        P2PManager.manager = null
        P2PManager.channel = null
        P2PManager.connectLiveData.value = false
        P2PManager.devicesLiveData.value = mutableListOf()
        GlobalConstant.isIOSConnected = false
        GlobalConstant.isConnectLiving = false
        P2PShadow.peers.clear()
        P2PShadow.connected.clear()
        P2PShadow.discovering = false
    }

    @After
    fun stop() {
        P2PManager.connectLiveData.value = false
        services.forEach { it.destroy() }
        // The controller stays null when a test never called launch(), so the safe calls skip
        // activity teardown in that case.
        controller?.pause()?.stop()?.destroy()
        P2PManager.unregister(app)
        // Drains the work that teardown posted to the main looper, so that work does not run
        // inside the next test.
        idle()
    }

    private fun launch() {
        // setup() takes the activity through create, start, resume and visible. The idle() after
        // it runs work posted during start-up before connectFragment is read; the !! fails the
        // test if the fragment is still absent.
        controller = Robolectric.buildActivity(TabActivity::class.java).setup()
        idle()
        page = controller!!.get().connectFragment!!
    }

    /**
     * In paused looper mode, main-thread messages run only when told to, so each helper below that
     * triggers UI work ends with this call.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun <T : View> find(id: Int): T = page.requireView().findViewById(id)

    private fun device(name: String, address: String) = WifiP2pDevice().apply { deviceName = name; deviceAddress = address }

    /** Taps search and runs the ScanService it starts, as the system would. */
    private fun search() {
        find<View>(R.id.tv_search).performClick()
        // Pops started-service intents off the shadow's queue and discards any that are not
        // ScanService. The sequence ends at the first null, so first() throws if no ScanService
        // was started.
        val intent = generateSequence { shadowOf(app).nextStartedService }.first { it.component?.className == ScanService::class.java.name }
        // Robolectric does not run services that are started through startService. The test
        // therefore builds the service from the app's own intent and calls onCreate and
        // onStartCommand itself.
        services.add(Robolectric.buildService(ScanService::class.java, intent).create().startCommand(0, 0))
    }

    private fun peers(vararg d: WifiP2pDevice) {
        P2PShadow.peers.run { clear(); addAll(d) }
        // Sends the peers-changed broadcast to the app's registered receivers; idle() delivers it
        // on the main looper.
        app.sendBroadcast(Intent(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION))
        idle()
    }

    private fun answer(ok: Boolean) {
        // Acts on whichever dialog was shown last. It must therefore directly follow the step that
        // opened the dialog, with no other dialog appearing in between.
        ShadowDialog.getLatestDialog().findViewById<View>(if (ok) R.id.tv_dialog_ok else R.id.tv_dialog_cancel).performClick()
        idle()
    }

    /**
     * Clicks the i-th tab view inside the SegmentTabLayout's first child. In these tests index 0
     * leads to the search view and index 1 to the QR view.
     */
    private fun tab(i: Int) {
        (find<SegmentTabLayout>(R.id.tl_2).getChildAt(0) as ViewGroup).getChildAt(i).performClick()
        idle()
    }

    /**
     * Polls cond for up to 8 s of real time, idling the looper every 20 ms. It is needed where the
     * result is produced off the main thread, which idle() alone does not wait for; once time runs
     * out, the assertion fails with the message what.
     */
    private fun waitFor(what: String, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 8000
        while (!cond()) {
            assertTrue(what, System.currentTimeMillis() < end)
            Thread.sleep(20)
            idle()
        }
    }

    /**
     * Returns null while the image has no bitmap drawable, so waitFor keeps polling. An image that
     * holds no readable code makes ZXing's decode throw instead of returning null.
     */
    private fun qrText(img: ImageView): String? {
        val b = (img.drawable as? BitmapDrawable)?.bitmap ?: return null
        val px = IntArray(b.width * b.height).also { b.getPixels(it, 0, b.width, 0, 0, b.width, b.height) }
        return QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(b.width, b.height, px)))).text
    }

    @Test
    fun searchConnectShowsAndRemembersPeerAndStartsServices() {
        launch()
        val posted = ArrayList<Boolean?>()
        val bus = Observer<Boolean> { posted.add(it) }
        // The observer stays registered forever until it is removed after the connection
        // broadcast. Meanwhile it collects every value posted under this bus key.
        LiveEventBus.get("connectLiveData", Boolean::class.java).observeForever(bus)
        search()
        assertTrue(P2PShadow.discovering)
        peers(device("Pixel", a))
        val list = find<ListView>(R.id.lv_devices)
        assertEquals("Pixel", list.adapter.getItem(0))
        // Tapping row 0 makes the app request a connection to that device's address, which the
        // shadow's connect records.
        list.performItemClick(null, 0, 0)
        idle()
        assertEquals(listOf(a), P2PShadow.connected)
        // A formed group with an owner address is the connected case of the connection-changed
        // broadcast. Loopback keeps the address local.
        val info = WifiP2pInfo().apply { groupFormed = true; groupOwnerAddress = InetAddress.getByName("127.0.0.1") }
        app.sendBroadcast(Intent(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION).putExtra(WifiP2pManager.EXTRA_WIFI_P2P_INFO, info))
        idle()
        LiveEventBus.get("connectLiveData", Boolean::class.java).removeObserver(bus)
        assertTrue(P2PManager.connectLiveData.value == true)
        assertEquals(true, posted.last())
        assertEquals(app.getString(R.string.ConnectConnected, "Pixel"), find<TextView>(R.id.tv_device_state).text.toString())
        assertEquals(a, app.getSharedPreferences("device", Context.MODE_PRIVATE).getString("address", null))
        // Drains every started-service intent still queued. MessageService must be among them once
        // the connection is up.
        val started = generateSequence { shadowOf(app).nextStartedService }.map { it.component?.className }.toList()
        assertTrue("started: $started", MessageService::class.java.name in started)

        // The peer goes away: the group is gone and the page no longer names it.
        app.sendBroadcast(Intent(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION).putExtra(WifiP2pManager.EXTRA_WIFI_P2P_INFO, WifiP2pInfo()))
        idle()
        assertFalse(P2PManager.isConnected())
        assertEquals("", find<TextView>(R.id.tv_device_state).text.toString())
    }

    @Test
    fun failedConnectShowsTimeoutNoticeAfter30s() {
        launch()
        search()
        peers(device("Pixel", a))
        // Queues ERROR for the next action, so the connect call that follows fails through its
        // listener.
        Shadow.extract<P2PShadow>(P2PManager.manager).setNextActionFailure(WifiP2pManager.ERROR)
        find<ListView>(R.id.lv_devices).performItemClick(null, 0, 0)
        // Advancing 29 s and then 2 s more brackets a 30 s timeout: no SendDialog exists at 29 s,
        // but one is showing by 31 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29))
        assertFalse(ShadowDialog.getLatestDialog() is SendDialog)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        val dialog = ShadowDialog.getLatestDialog() as SendDialog
        assertTrue(dialog.isShowing)
        assertEquals(app.getString(R.string.Connecting_Fail_Tip), dialog.findViewById<TextView>(R.id.tv_dialog_title).text.toString())
    }

    @Test
    fun scanServiceConnectsOnlyToTheRememberedPeer() {
        // commit() writes synchronously, so the remembered address is stored before the activity
        // starts.
        app.getSharedPreferences("device", Context.MODE_PRIVATE).edit().putString("address", a).commit()
        launch()
        search()
        assertTrue(shadowOf(app).registeredReceivers.any { it.broadcastReceiver is UnlockReceiver && it.intentFilter.hasAction(Intent.ACTION_USER_PRESENT) })
        // A peer list without the remembered address must cause no connect call. Once that address
        // appears next to another peer, only it is connected.
        peers(device("Other", "02:00:00:00:00:0b"))
        assertTrue(P2PShadow.connected.isEmpty())
        peers(device("Other", "02:00:00:00:00:0b"), device("Pixel", a))
        assertEquals(listOf(a), P2PShadow.connected)
    }

    @Test
    fun iosModeShowsGroupQrAndSwitchingBackRestoresAndroidView() {
        launch()
        // The name and passphrase set here are exactly the values expected later inside the QR
        // text.
        val group = WifiP2pGroup().apply { networkName = "DIRECT-xy"; passphrase = "pass1234" }
        Shadow.extract<P2PShadow>(P2PManager.manager).setGroupInfo(P2PManager.channel, group)
        tab(1)
        // Declining the confirmation dialog must leave tab 0 selected and the QR panel hidden.
        answer(false)
        assertEquals(0, find<SegmentTabLayout>(R.id.tl_2).currentTab)
        assertEquals(View.GONE, find<View>(R.id.include_qrcode).visibility)
        tab(1)
        answer(true)
        assertEquals(View.GONE, find<View>(R.id.ll_search).visibility)
        assertEquals(View.VISIBLE, find<View>(R.id.include_qrcode).visibility)
        // Polled because the bitmap appears only after the app has read the group info. The
        // expected text combines the group's network name and passphrase with T:WPA.
        waitFor("QR with the group's credentials") { qrText(find(R.id.img_qr)) == "FT:WIFI:S:DIRECT-xy;T:WPA;P:pass1234;;" }
        waitFor("loading hidden after 2 s") { find<View>(R.id.pb_wifi_loading).visibility == View.GONE }
        tab(0)
        answer(true)
        assertEquals(View.VISIBLE, find<View>(R.id.ll_search).visibility)
        assertEquals(View.GONE, find<View>(R.id.include_qrcode).visibility)
        assertEquals(View.VISIBLE, find<View>(R.id.tv_share).visibility)
        // After switching back, the stored network name is empty, both connected flags are false
        // and IOSMessageService is among the stopped services.
        assertEquals("", GlobalConstant.networkName)
        assertFalse(GlobalConstant.isIOSConnected || GlobalConstant.isAndroidConnected)
        val stopped = generateSequence { shadowOf(app).nextStoppedService }.map { it.component?.className }.toList()
        assertTrue("stopped: $stopped", IOSMessageService::class.java.name in stopped)
    }

    @Test
    fun wifiOffOpensSettingsAndConnectTabAsksForLocation() {
        // Wi-Fi is turned off before launch, so the activity shows OpenWifiDialog as soon as it
        // starts.
        @Suppress("DEPRECATION") (app.getSystemService(Context.WIFI_SERVICE) as WifiManager).setWifiEnabled(false)
        launch()
        assertTrue(ShadowDialog.getLatestDialog() is OpenWifiDialog)
        answer(true)
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(app).nextStartedActivity.action)
        // In ly_nav, child 1 is tapped to reach the page that asks about location, and child 0 is
        // tapped to leave it.
        val nav = controller!!.get().findViewById<ViewGroup>(R.id.ly_nav)
        nav.getChildAt(1).performClick()
        val message = { ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString() }
        // With no location permission, the first dialog shows the pre-permission tip.
        assertEquals(app.getString(R.string.Dialog_Local_Pre_Tip), message())
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).setLocationEnabled(false)
        // Leaving and returning runs the check again. With the permission granted but location
        // services off, the service tip appears instead.
        nav.getChildAt(0).performClick()
        nav.getChildAt(1).performClick()
        assertEquals(app.getString(R.string.Dialog_Local_Service_Tip), message())
    }
}
