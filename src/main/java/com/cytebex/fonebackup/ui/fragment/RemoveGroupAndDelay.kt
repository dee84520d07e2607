/*
 * Removes the current Wi-Fi P2P group behind a loading animation, creating a group instead if
 * removal fails, then hides the animation after a fixed pause; callers reach it only through
 * resetAndroidConnection from a coroutine.
 */
package com.cytebex.fonebackup.ui.fragment

import android.net.wifi.p2p.WifiP2pManager
import com.cytebex.fonebackup.p2p.P2PManager
import com.cytebex.fonebackup.utils.LogUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/**
 * 显示加载动画后移除群组，移除失败时重新创建群组，2秒后收起加载动画
 */
private suspend fun ConnectFragment.removeGroupAndDelay() {
    withContext(Dispatchers.Main, showWifiLoadingOn(this)) // 显示加载动画
    // removeGroup reports through this listener asynchronously, so the code below neither waits
    // for nor sees its outcome.
    P2PManager.removeGroup(object : WifiP2pManager.ActionListener {
        override fun onSuccess() {
            LogUtil.e("移除群主成功")
        }
        override fun onFailure(reason: Int) {
            LogUtil.e("移除群主失败")
            createGroup()
        }
    })
    // The animation stays up for two seconds whether the removal callback has already arrived or
    // not.
    delay(2000)
    println("Delayed action")
    withContext(Dispatchers.Main, showWifiLoadingOff(this)) // 收起loading动画
}

internal suspend fun resetAndroidConnection(fragment: ConnectFragment) = fragment.removeGroupAndDelay()
