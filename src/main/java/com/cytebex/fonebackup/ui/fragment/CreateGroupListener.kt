package com.cytebex.fonebackup.ui.fragment

import android.net.wifi.p2p.WifiP2pManager
import com.cytebex.fonebackup.utils.LogUtil

/** Creates a new group once the old one is removed, whether the removal succeeded or not. */
class CreateGroupListener(private val connectFragment: ConnectFragment) : WifiP2pManager.ActionListener {
  override fun onSuccess() {
    LogUtil.e("移除群主成功")
    connectFragment.createGroup()
  }

  /**
   * The failure reason is ignored; group creation proceeds exactly as on success.
   */
  override fun onFailure(reason: Int) {
    LogUtil.e("移除群主失败")
    connectFragment.createGroup()
  }
}
