/*
 * Opens a waiting popup on the transfer fragment, keeps it in the fragment's dialog field so other
 * code can reach it, then writes the device string to the fragment's service.
 */
package com.cytebex.fonebackup.ui.fragment

import android.content.res.Resources
import com.cytebex.fonebackup.R
import com.cytebex.fonebackup.view.SendDialog
import com.cytebex.fonebackup.viewmodel.HomeViewModel

internal class ShowWaitingDialog(
    private val fragment: TransferFragment,
    private val device: String,
    private val viewModel: HomeViewModel,
) {
    suspend operator fun invoke() {
        val res: Resources = fragment.requireActivity().resources
        fragment.dialog =
            SendDialog(
                fragment.requireContext(),
                res.getString(R.string.SendWaitingMessage),
                "",
                StopSendCallback(fragment, viewModel),
            )
        fragment.dialog?.setOutSideDismiss(false)
        fragment.dialog?.showPopupWindow()
        // The write runs only after the popup is shown; if mService is null, nothing is sent but
        // the popup still appears.
        fragment.mService?.write(device)
    }
}

/**
 * A null device turns into an empty string, so the service may be written an empty string.
 */
internal suspend fun showWaitingDialog(fragment: TransferFragment, device: String?, viewModel: HomeViewModel) = ShowWaitingDialog(fragment, device ?: "", viewModel)()
