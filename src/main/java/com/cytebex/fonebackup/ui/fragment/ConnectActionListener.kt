/*
 * Handles the result of a Wi-Fi Direct connect request for a ConnectFragment, recording success or
 * failure in its connectRefresh flag.
 */
package com.cytebex.fonebackup.ui.fragment

import android.net.wifi.p2p.WifiP2pInfo
import android.net.wifi.p2p.WifiP2pManager
import com.cytebex.fonebackup.p2p.P2PManager
import com.cytebex.fonebackup.utils.LogUtil

/**
 * P2P 连接结果回调。
 * onSuccess：请求成功并获取连接信息；onFailure：连接尝试失败。
 */
class ConnectActionListener(private val fragment: ConnectFragment) : WifiP2pManager.ActionListener {
    override fun onSuccess() {
        LogUtil.e("连接成功")
        //连接成功后获取连接信息
        P2PManager.connectInfo(object : WifiP2pManager.ConnectionInfoListener {
            override fun onConnectionInfoAvailable(info: WifiP2pInfo?) {
                LogUtil.e("连接成功后获取的信息====$info")
                P2PManager.setDeviceName()
            }
        })
        // This is set at once, before the info callback runs; connectRetryDelay reads it and skips
        // its failure tip when it is true.
        fragment.connectRefresh = true
    }

    override fun onFailure(reason: Int) {
        LogUtil.e("连接失败")
        fragment.connectRefresh = false
    }
}
