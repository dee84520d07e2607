/*
 * Turns Wi-Fi P2P system broadcasts into updates of P2PManager's shared LiveData: whether P2P is
 * enabled, the discovered peers, the current group info and the connection flags. Peer changes go
 * through an asynchronous requestPeers on P2PManager.manager and channel, so those must already be
 * set for the peer list to update. Each connection change ends by posting connectLiveData's value
 * on the "connectLiveData" LiveEventBus channel, so bus subscribers learn the same state as
 * LiveData observers.
 */
package com.cytebex.fonebackup.p2p

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.wifi.p2p.WifiP2pDevice
import android.net.wifi.p2p.WifiP2pInfo
import android.net.wifi.p2p.WifiP2pManager
import com.cytebex.fonebackup.common.GlobalConstant
import com.cytebex.fonebackup.utils.LogUtil
import com.jeremyliao.liveeventbus.LiveEventBus

class P2PReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        val action = intent?.action
        if (intent == null || action == null) return
        when (action) {
            WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION -> {//1、判断Wifi是否打开
                // A missing extra defaults to DISABLED, so an absent state reads as P2P off.
                val state = intent.getIntExtra(WifiP2pManager.EXTRA_WIFI_STATE, WifiP2pManager.WIFI_P2P_STATE_DISABLED)
                P2PManager.enableLiveData.value = WifiP2pManager.WIFI_P2P_STATE_ENABLED == state
            }
            WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION -> {//2、获取peersList
                // The result arrives later in the callback; when manager is null nothing is
                // requested and devicesLiveData keeps its old value.
                P2PManager.manager?.requestPeers(P2PManager.channel) {
                    val list = it.deviceList
                    // An empty peer list empties the device list: every peer has gone.
                    if (list.isEmpty()) {
                        P2PManager.devicesLiveData.value = mutableListOf()
                        return@requestPeers
                    }
                    val deviceList = mutableListOf<WifiP2pDevice>()
                    list.iterator().forEach { device ->
                        if (null == device) return@forEach
                        deviceList.add(device)
                    }
                    // Clearing the old list in place empties it for anyone still holding that
                    // reference, before the fresh copy replaces it.
                    P2PManager.devicesLiveData.value?.clear()
                    P2PManager.devicesLiveData.value = deviceList
                }
            }
            WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION -> {//3、连接变化
                val p2pInfo: WifiP2pInfo? = intent.getParcelableExtra(WifiP2pManager.EXTRA_WIFI_P2P_INFO)
                // Only a formed group counts as connected; a null info or an ungrouped one takes
                // the disconnect branch.
                if (null != p2pInfo && p2pInfo.groupFormed) {
                    val hostAddress = p2pInfo.groupOwnerAddress.toString()
                    LogUtil.i("连接中","onReceive: $hostAddress====isGroupOwner==${p2pInfo.isGroupOwner}" +
                            "==wifiP2pInfo.isGroupOwner==${p2pInfo.groupOwnerAddress}" +
                            "====${p2pInfo}" +
                            " P2PManager.connectLiveData.value ========${P2PManager.connectLiveData.value}" +
                            "========GlobalConstant.isAndroidConnectLiveFile"+GlobalConstant.isAndroidConnectLiveFile)
                    P2PManager.p2pInfoLiveData.value = p2pInfo
                    // When a connection is already reported, all three flags drop to false and
                    // false is posted first, so listeners see a disconnect before the true set
                    // below.
                    if (P2PManager.isConnected()) {
                        LogUtil.e("close WIFI_P2P_CONNECTION_CHANGED_ACTION  关闭了连接")
                        P2PManager.connectLiveData.value = false
                        P2PManager.connectAndroidLiveData.value = false
                        P2PManager.connectIOSLiveData.value = false
                        LiveEventBus.get("connectLiveData", Boolean::class.java).post(P2PManager.connectLiveData.value)
                    }
                    P2PManager.connectLiveData.value = true
                    LogUtil.e(" P2PManager.connectLiveData.value ========${P2PManager.connectLiveData.value}")
                   // The first formed group only raises isConnectLiving; later ones set
                   // connectLivingData. Example: flag false, so it becomes true and
                   // connectLivingData is untouched; next event, flag true, so connectLivingData =
                   // true.
                   if (GlobalConstant.isConnectLiving ){
                       P2PManager.connectLivingData.value = true
                   }else{
                       GlobalConstant.isConnectLiving = true
                   }


                } else {
                    /**
                     * 断开连接
                     */
                    if (true == P2PManager.connectLiveData.value) {
                        P2PManager.p2pInfoLiveData.value = null
                        P2PManager.connectLiveData.value = false
                    }
                }
                // Runs for both branches, so a disconnect posts the current value, false or still
                // null if never set.
                LiveEventBus.get("connectLiveData", Boolean::class.java).post(P2PManager.connectLiveData.value)
            }
        }
    }
}
