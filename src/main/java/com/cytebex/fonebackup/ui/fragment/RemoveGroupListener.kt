/*
 * Logs whether removing the Wi-Fi P2P group succeeded, and starts no follow-up action.
 */
package com.cytebex.fonebackup.ui.fragment

import android.net.wifi.p2p.WifiP2pManager
import com.cytebex.fonebackup.utils.LogUtil

class RemoveGroupListener : WifiP2pManager.ActionListener {
  override fun onSuccess() {
    LogUtil.e("移除群主成功")
  }

  override fun onFailure(reason: Int) {
    LogUtil.e("移除群主失败")
  }
}
