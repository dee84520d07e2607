package com.cytebex.fonebackup.ui.fragment

import kotlinx.coroutines.CoroutineScope

/** Coroutine body that shows the Wi-Fi loading indicator. */
internal fun showWifiLoadingOn(connectFragment: ConnectFragment): suspend CoroutineScope.() -> Unit = {
  connectFragment.showWifiLoading(true)
}
