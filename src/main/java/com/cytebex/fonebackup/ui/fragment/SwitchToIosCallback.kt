/*
 * Switches the connect screen into iOS mode when invoked with true: it updates the global
 * connection flags, asks the parent's transfer fragment to stop its Android server, and shows the
 * QR code in place of the search panel. Any live P2P link is torn down before a coroutine resets
 * the Android connection; otherwise a coroutine removes the group and refreshes the QR code.
 */
package com.cytebex.fonebackup.ui.fragment

import android.net.wifi.p2p.WifiP2pManager
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.cytebex.fonebackup.R
import com.cytebex.fonebackup.common.GlobalConstant
import com.cytebex.fonebackup.p2p.P2PManager
import com.cytebex.fonebackup.utils.LogUtil
import com.cytebex.fonebackup.utils.QRCode
import com.flyco.tablayout.SegmentTabLayout
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Used as a (Boolean) -> Unit function bound to one ConnectFragment, whose view must exist when
 * called.
 */
internal class SwitchToIosCallback(private val fragment: ConnectFragment) : (Boolean) -> Unit {
    override fun invoke(it: Boolean) {
        if (it) {
            GlobalConstant.isAndroidConnected = false
            GlobalConstant.isIOSConnected = true
            // The safe calls skip this step when the parent or its transfer fragment is null.
            fragment.mParent?.transferFragment?.stopAndroidServer("1")
            fragment.requireView().findViewById<LinearLayout>(R.id.ll_search).visibility = View.GONE
            fragment.requireView().findViewById<View>(R.id.include_qrcode).visibility = View.VISIBLE
            fragment.requireView().findViewById<TextView>(R.id.tv_share).visibility = View.GONE
            fragment.requireView().findViewById<TextView>(R.id.tv_share_qr).visibility = View.VISIBLE
            if (P2PManager.isConnected()) {
                GlobalConstant.isAndroidConnected = false
                GlobalConstant.isAndroidConnectLiveFile = false
                P2PManager.stopConnect()
                // The launched work runs after the view changes above, off the calling thread.
                GlobalScope.launch {
                    resetAndroidConnection(fragment)
                }
            } else {
                GlobalScope.launch {
                    fragment.removeGroupAndRefreshQr()
                }
            }
            GlobalConstant.isAndroidConnected = false
        } else {
            // A false argument only moves tl_2 back to index 0.
            fragment.requireView().findViewById<SegmentTabLayout>(R.id.tl_2).currentTab = 0
        }
    }
}
