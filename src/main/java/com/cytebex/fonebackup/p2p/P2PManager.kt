package com.cytebex.fonebackup.p2p

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.wifi.WpsInfo
import android.net.wifi.p2p.WifiP2pConfig
import android.net.wifi.p2p.WifiP2pDevice
import android.net.wifi.p2p.WifiP2pInfo
import android.net.wifi.p2p.WifiP2pManager
import android.os.Looper
import androidx.lifecycle.MutableLiveData
import com.cytebex.fonebackup.base.BaseApplication
import com.cytebex.fonebackup.common.GlobalConstant
import com.cytebex.fonebackup.model.OperaReceiveEntity
import com.cytebex.fonebackup.utils.LogUtil

/**
 * Wi-Fi Direct of this phone: discovery of and connection to peers, its group, and the connection
 * state the screens and socket services watch. The manager and channel are set up on first use.
 */
@SuppressLint("MissingPermission")
object P2PManager {
    /** Address of a Wi-Fi Direct group owner. */
    const val GROUP_OWNER_HOST = "192.168.49.1"
    /** System property that replaces the group owner address (runs and tests: 127.0.0.1). */
    const val HOST_KEY = "fonebackup.p2p.host"

    val connectLiveData = MutableLiveData(false)
    val connectAndroidLiveData = MutableLiveData(false)
    val connectIOSLiveData = MutableLiveData(false)
    val connectLivingData = MutableLiveData(false)
    val enableLiveData = MutableLiveData(false)
    val devicesLiveData = MutableLiveData<MutableList<WifiP2pDevice>>(mutableListOf())
    val p2pInfoLiveData = MutableLiveData<WifiP2pInfo>()
    /** The ask-for-send of the connected iOS device (its operand.uid names the device). */
    val p2pIosInfoLiveData = MutableLiveData<OperaReceiveEntity>()
    val isLogin = MutableLiveData<Boolean>()

    var manager: WifiP2pManager? = null
        get() {
            BaseApplication.instance?.let { init(it) }
            return field
        }
    var channel: WifiP2pManager.Channel? = null
    private val receivers = ArrayList<BroadcastReceiver>()

    private var owner: Context? = null

    /** Sets up the manager and channel for this application (again when the application is a new one). */
    fun init(context: Context) {
        val app = context.applicationContext
        if (channel != null && owner === app) return
        owner = app
        receivers.clear()
        val m = app.getSystemService(Context.WIFI_P2P_SERVICE) as WifiP2pManager?
        manager = m
        channel = m?.initialize(app, Looper.getMainLooper(), null)
    }

    /** The group owner address the sockets use: the HOST_KEY property, else the given address. */
    fun host(default: String? = GROUP_OWNER_HOST): String? = System.getProperty(HOST_KEY) ?: default

    fun isConnected(): Boolean = connectLiveData.value == true

    fun isGroupOwner(): Boolean = p2pInfoLiveData.value?.isGroupOwner == true

    /** Starts mirroring the Wi-Fi Direct broadcasts into the LiveData above (P2PReceiver), and UnlockReceiver. */
    fun register(context: Context) {
        init(context)
        if (receivers.isNotEmpty()) return
        val filter = IntentFilter().apply {
            addAction(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION)
            addAction(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION)
            addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION)
        }
        receivers.add(P2PReceiver().also { context.applicationContext.registerReceiver(it, filter) })
        receivers.add(UnlockReceiver().also { context.applicationContext.registerReceiver(it, IntentFilter(Intent.ACTION_USER_PRESENT)) })
    }

    fun unregister(context: Context) {
        receivers.forEach { context.applicationContext.unregisterReceiver(it) }
        receivers.clear()
    }

    fun stopReceiver(context: Context) = unregister(context)

    fun discover(context: Context) {
        try {
            manager?.discoverPeers(channel, ActionListener(context))
        } catch (e: Exception) {
            LogUtil.e("discoverPeers $e")
        }
    }

    fun stopDiscovery(context: Context) {
        try {
            manager?.stopPeerDiscovery(channel, ActionListener(context))
        } catch (e: Exception) {
            LogUtil.e("stopPeerDiscovery $e")
        }
    }

    /** Joins the group of device; this phone takes the client side (the owner runs the servers). */
    fun connect(context: Context, device: WifiP2pDevice, listener: WifiP2pManager.ActionListener) {
        init(context)
        val config = WifiP2pConfig().apply {
            deviceAddress = device.deviceAddress
            wps.setup = WpsInfo.PBC
            groupOwnerIntent = 0
        }
        manager?.connect(channel, config, listener)
    }

    fun removeGroup(listener: WifiP2pManager.ActionListener) {
        manager?.removeGroup(channel, listener)
    }

    /** Leaves the current group, which ends the link to the peer. */
    fun stopConnect() {
        manager?.removeGroup(channel, ActionListener(null))
    }

    fun connectInfo(listener: WifiP2pManager.ConnectionInfoListener) {
        manager?.requestConnectionInfo(channel, listener)
    }

    /** Shows GlobalConstant.deviceName to peers; the framework call is hidden, so it is reflected. */
    fun setDeviceName() {
        try {
            WifiP2pManager::class.java.getMethod(
                "setDeviceName", WifiP2pManager.Channel::class.java, String::class.java,
                WifiP2pManager.ActionListener::class.java
            ).invoke(manager, channel, GlobalConstant.deviceName, ActionListener(null))
        } catch (e: Exception) {
            LogUtil.e("setDeviceName $e")
        }
    }
}
