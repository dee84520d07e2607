/*
 * Answers the peer's send request by writing the AMCommandRequestReplay command to both message
 * channels, with ok set to the user's choice; accepting also resets the fragment's progress
 * counters.
 */
package com.cytebex.fonebackup.ui.fragment

import com.cytebex.fonebackup.model.AMCommandType

class AskForSendReply(private val fragment: TransferFragment) : Function1<Boolean, Unit> {
    override fun invoke(it: Boolean) {
        if (it) {
            // These are reset before the reply is written, so the incoming transfer counts from
            // zero.
            fragment.finish = false
            fragment.currentFilePosition = 0
            fragment.fileTotal = 0
            fragment.mService?.write("{\"opcode\":" + AMCommandType.AMCommandRequestReplay.value + ",\"operand\":{\"ok\":true}}")
            fragment.mParent?.mIOSMessageService?.write("{\"opcode\":" + AMCommandType.AMCommandRequestReplay.value + ",\"operand\":{\"ok\":true}}")
        } else {
            fragment.mService?.write("{\"opcode\":" + AMCommandType.AMCommandRequestReplay.value + ",\"operand\":{\"ok\":false}}")
            fragment.mParent?.mIOSMessageService?.write("{\"opcode\":" + AMCommandType.AMCommandRequestReplay.value + ",\"operand\":{\"ok\":false}}")
        }
    }
}
