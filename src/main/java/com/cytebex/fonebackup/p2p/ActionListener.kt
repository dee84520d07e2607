/*
 * Receives the outcome of an asynchronous WifiP2pManager request, such as discovery or connect,
 * and logs success and every failure code. Only P2P_UNSUPPORTED with a non-null context leads to
 * more: a dialog whose button leaves the current screen through the hosting ContainerActivity.
 */
package com.cytebex.fonebackup.p2p

import android.content.Context
import android.net.wifi.p2p.WifiP2pManager
import com.cytebex.fonebackup.ContainerActivity
import com.cytebex.fonebackup.R
import com.cytebex.fonebackup.utils.LogUtil
import com.cytebex.fonebackup.utils.dialog
import com.cytebex.fonebackup.utils.errorToast

class ActionListener(val context: Context?) : WifiP2pManager.ActionListener {
    override fun onSuccess() {
        LogUtil.e("ActionListener onSuccess")
    }

    /**
     * reason is a WifiP2pManager failure code; any code other than ERROR, BUSY or P2P_UNSUPPORTED
     * falls through the when untouched.
     */
    override fun onFailure(reason: Int) {
        LogUtil.e("onFailure  reason$reason")
        when (reason) {
            WifiP2pManager.ERROR -> {
                //除以下两种错误以外的其他错误
                if (null != context) {
                } else {
                }
            }
            WifiP2pManager.BUSY -> {
                if (null != context) {
                } else {
                }
            }
            WifiP2pManager.P2P_UNSUPPORTED -> {
                if (null != context) {
                    context.dialog {
                        setMessage(R.string.exit)
                        // The as? cast means a context that is not a ContainerActivity skips
                        // onBackPressed when the button is pressed.
                        setPositiveButton(R.string.exit) { _, _ ->
                            (this.context as? ContainerActivity)?.onBackPressed()
                        }
                    }

                } else {
                    context?.errorToast(R.string.exit)
                }
            }
        }

    }
}
