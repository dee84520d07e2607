/*
 * Stops the P2P receiver on the main dispatcher, using the fragment's context.
 */
package com.cytebex.fonebackup.ui.fragment

import com.cytebex.fonebackup.p2p.P2PManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** 在主线程停止接收端。 */
suspend fun ConnectFragment.stopReceiverTask() {
    withContext(Dispatchers.Main) {
        P2PManager.stopReceiver(requireContext())
    }
}
