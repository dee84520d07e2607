package com.cytebex.fonebackup.ui.fragment

import kotlinx.coroutines.CoroutineScope

/** Coroutine body that hides the Wi-Fi loading indicator. */
internal fun showWifiLoadingOff(connectFragment: ConnectFragment): suspend CoroutineScope.() -> Unit = {
  connectFragment.showWifiLoading(false)
}
