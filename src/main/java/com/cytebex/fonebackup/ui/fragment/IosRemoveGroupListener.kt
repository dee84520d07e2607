package com.cytebex.fonebackup.ui.fragment

import android.net.wifi.p2p.WifiP2pManager
import com.cytebex.fonebackup.utils.LogUtil

/**
 * Only logs the result; unlike the Android path, no group is created on either outcome.
 */
class IosRemoveGroupListener: WifiP2pManager.ActionListener {
    override fun onSuccess() {
        LogUtil.e("移除群主成功")
    }

    override fun onFailure(p0: Int) {
        LogUtil.e("移除群主失败")
    }
}
