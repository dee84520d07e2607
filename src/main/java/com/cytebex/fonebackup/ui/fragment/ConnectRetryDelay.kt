/*
 * Runs a connect timeout for ConnectFragment that reports failure on the main thread if the link
 * is still down afterwards.
 */
package com.cytebex.fonebackup.ui.fragment

import com.cytebex.fonebackup.R
import com.cytebex.fonebackup.p2p.P2PManager
import com.cytebex.fonebackup.view.SendDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/**
 * 重连超时倒计时：延迟 30 秒后若仍未连接且未刷新连接则提示失败。
 */
suspend fun ConnectFragment.connectRetryDelay() {
    mDelayClick = true
    // 30 * 1000 gives 30000 ms; cancelling the coroutine here skips the check.
    delay(30 * 1000)
    if (!P2PManager.isConnected() && !this.connectRefresh) {
        withContext(Dispatchers.Main) {
            mDelayClick = false
            P2PManager.connectLivingData.value = false
            // This is a tip dialog that outside touches cannot dismiss, with an empty second text
            // and a no-op callback.
            tipDialog = SendDialog(requireContext(),
                getString(R.string.Connecting_Fail_Tip),"", { }
                )
            tipDialog?.setOutSideDismiss(false)
            tipDialog?.showPopupWindow()
        }

    }
}
