/*
 * Stops a send when the waiting popup calls back: the Boolean is ignored, a stop-task opcode goes
 * to both services, and the fragment's selection is cancelled.
 */
package com.cytebex.fonebackup.ui.fragment

import com.cytebex.fonebackup.model.AMCommandType
import com.cytebex.fonebackup.viewmodel.HomeViewModel

internal class StopSendCallback(
    private val fragment: TransferFragment,
    private val viewModel: HomeViewModel,
) : Function1<Boolean, Unit> {
    override fun invoke(p1: Boolean) {
        // The message is a JSON object with only an opcode field; each service is skipped if null.
        fragment.mService?.write("{\"opcode\":${AMCommandType.AMCommandSendStopTask.value}}")
        fragment.mParent?.mIOSMessageService?.write("{\"opcode\":${AMCommandType.AMCommandSendStopTask.value}}")
        fragment.cancelSelected(viewModel)
    }
}
