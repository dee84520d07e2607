/*
 * Handles the confirm or cancel answer of the switch-to-Android dialog. On confirm, it resets the
 * connection views to search mode, asks P2PManager to remove the group, and clears the shared
 * connection flags and credentials in GlobalConstant. It then pushes false through P2PManager's
 * LiveData and the event bus, and stops and unbinds both iOS services.
 */
package com.cytebex.fonebackup.ui.fragment

import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.cytebex.fonebackup.R
import com.cytebex.fonebackup.common.GlobalConstant
import com.cytebex.fonebackup.p2p.P2PManager
import com.cytebex.fonebackup.service.IOSFileService
import com.cytebex.fonebackup.service.IOSMessageService
import com.flyco.tablayout.SegmentTabLayout
import com.jeremyliao.liveeventbus.LiveEventBus

/**
 * Result of the switch-to-Android dialog: on confirm the Android connection is torn down and the iOS services are stopped,
 * otherwise the tab selection goes back to the second tab.
 */
internal class SwitchToAndroidCallback(private val connectFragment: ConnectFragment) : Function1<Boolean, Unit> {
  override operator fun invoke(it: Boolean) {
    if (it) {
      connectFragment.requireView().findViewById<LinearLayout>(R.id.ll_search).setVisibility(View.VISIBLE)
      connectFragment.requireView().findViewById<View>(R.id.include_qrcode).setVisibility(View.GONE)
      connectFragment.requireView().findViewById<TextView>(R.id.tv_share).setVisibility(View.VISIBLE)
      connectFragment.requireView().findViewById<TextView>(R.id.tv_share_qr).setVisibility(View.GONE)
      // The removal runs asynchronously. RemoveGroupListener only logs the result, so unlike
      // CreateGroupListener no new group is created afterwards.
      P2PManager.removeGroup(RemoveGroupListener())
      GlobalConstant.isAndroidConnectLiveFile = false
      GlobalConstant.isAndroidConnected = false
      GlobalConstant.networkName = ""
      GlobalConstant.passphrase = ""
      GlobalConstant.isConnectLiving = false
      P2PManager.connectLivingData.value = false
      P2PManager.connectLiveData.value = false
      // Subscribers listening on the "connectLiveData" key receive the false set just above.
      LiveEventBus.get("connectLiveData", Boolean::class.java).post(P2PManager.connectLiveData.value)
      connectFragment.mParent?.stopService(Intent(connectFragment.context, IOSMessageService::class.java))
      connectFragment.mParent?.stopService(Intent(connectFragment.context, IOSFileService::class.java))
      // Unbinding happens only while a connection object is held, and clearing the field
      // afterwards stops a later path from unbinding it a second time. If the fragment has no
      // context, the unbind is skipped but the field is still cleared.
      connectFragment.mIOSMessageServiceConnect?.let { iOSMessageServiceConnect ->
        connectFragment.context?.unbindService(iOSMessageServiceConnect)
      }
      connectFragment.mIOSMessageServiceConnect = null
      connectFragment.mIOSFileServiceConnect?.let { iOSFileServiceConnect ->
        connectFragment.context?.unbindService(iOSFileServiceConnect)
      }
      connectFragment.mIOSFileServiceConnect = null
      P2PManager.connectLiveData.value = false
      LiveEventBus.get("connectLiveData", Boolean::class.java).post(P2PManager.connectLiveData.value)
      GlobalConstant.isIOSConnected = false
    } else {
      // Index 1 selects the second tab again. requireView throws if the fragment has no view at
      // this point.
      connectFragment.requireView().findViewById<SegmentTabLayout>(R.id.tl_2).setCurrentTab(1)
    }
  }
}
