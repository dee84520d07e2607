/*
 * Shows the loading animation and redraws the QR code on the main thread, then asks P2PManager to
 * remove the group with a CreateGroupListener bound to this fragment. It hides the animation two
 * seconds later.
 */
package com.cytebex.fonebackup.ui.fragment

import android.net.wifi.p2p.WifiP2pManager
import android.widget.ImageView
import com.cytebex.fonebackup.R
import com.cytebex.fonebackup.common.GlobalConstant
import com.cytebex.fonebackup.p2p.P2PManager
import com.cytebex.fonebackup.utils.LogUtil
import com.cytebex.fonebackup.utils.QRCode
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/**
 * 首先显示加载动画并刷新二维码，然后移除群组并重新创建群组，2秒后收起加载动画
 */
internal suspend fun ConnectFragment.removeGroupAndRefreshQr() {
    withContext(Dispatchers.Main) {
        showWifiLoading(true) // 显示加载动画
        // The QR payload reads GlobalConstant.networkName and passphrase at this moment, so it
        // encodes whatever credentials are set before the group is replaced.
        requireView().findViewById<ImageView>(R.id.img_qr).setImageBitmap(
            QRCode.createQRCode("FT:WIFI:S:" + GlobalConstant.networkName + ";T:WPA;P:" + GlobalConstant.passphrase + ";;")
        )
    }

    // Removal runs asynchronously; its result goes only to CreateGroupListener, and this coroutine
    // continues at once.
    P2PManager.removeGroup(CreateGroupListener(this))

    // 使用 delay 来延迟操作
    delay(2000)
    println("Delayed action")
    // The hide step runs after the fixed delay, regardless of whether the listener has been called
    // yet.
    withContext(Dispatchers.Main, showWifiLoadingOff(this)) // 收起loading动画
}
