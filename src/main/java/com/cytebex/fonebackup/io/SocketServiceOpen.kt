/*
 * Marks an iOS or Android peer as connected: each function switches to the main dispatcher, logs
 * the service's open state and sets only its own platform's connection flag in P2PManager.
 */
package com.cytebex.fonebackup.io

import com.cytebex.fonebackup.p2p.P2PManager
import com.cytebex.fonebackup.utils.LogUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun notifyIosConnected(service: SocketService) {
    withContext(Dispatchers.Main) {
        LogUtil.e("ios连接成功" + service.isOpen)
        P2PManager.connectIOSLiveData.value = true
    }
}

internal suspend fun notifyAndroidConnected(service: SocketService) {
    withContext(Dispatchers.Main) {
        LogUtil.e("android连接成功" + service.isOpen)
        P2PManager.connectAndroidLiveData.value = true
    }
}
