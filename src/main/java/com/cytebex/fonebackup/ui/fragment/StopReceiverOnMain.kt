package com.cytebex.fonebackup.ui.fragment

import com.cytebex.fonebackup.p2p.P2PManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Coroutine body that stops the P2P receiver on the main thread. */
internal fun stopReceiverOnMain(connectFragment: ConnectFragment): suspend CoroutineScope.() -> Unit = {
  withContext(Dispatchers.Main) {
    // requireContext throws if the fragment is detached by the time this runs on Main.
    P2PManager.stopReceiver(connectFragment.requireContext())
  }
}
