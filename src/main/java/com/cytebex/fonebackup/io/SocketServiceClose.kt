/*
 * Reports a closed socket connection on the main dispatcher, where LiveData values must be set: it
 * logs the cause and clears the general, Android and iOS connection flags.
 */
package com.cytebex.fonebackup.io

import com.cytebex.fonebackup.p2p.P2PManager
import com.cytebex.fonebackup.utils.LogUtil
import com.jeremyliao.liveeventbus.LiveEventBus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun notifyConnectionClosed(e: Exception, fileService: String) {
    withContext(Dispatchers.Main) {
        LogUtil.e("close  关闭了连接$e============fileService==$fileService====")
        P2PManager.connectLiveData.value = false
        P2PManager.connectAndroidLiveData.value = false
        P2PManager.connectIOSLiveData.value = false
        // Reads the general flag just set to false, so subscribers on the event bus always receive
        // false here.
        LiveEventBus.get("connectLiveData", Boolean::class.java).post(
                P2PManager.connectLiveData.value
                )
    }
}
