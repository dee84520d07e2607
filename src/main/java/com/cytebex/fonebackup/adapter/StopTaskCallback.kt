/*
 * On a confirmed result, posts the stop command on the "ioSState" bus, sets the record's state to
 * 7, saves it asynchronously and redraws the list.
 */
package com.cytebex.fonebackup.adapter

import com.cytebex.fonebackup.model.AMCommandType
import com.cytebex.fonebackup.model.TaskRecord
import com.jeremyliao.liveeventbus.LiveEventBus
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async

internal class StopTaskCallback(
    private val taskRecord: TaskRecord?,
    private val adapter: MessageAdapter
) : (Boolean) -> Unit {
    override fun invoke(confirmed: Boolean) {
        if (!confirmed) return
        LiveEventBus.get("ioSState", Int::class.java).post(AMCommandType.AMCommandSendStopTask.value)
        // Runs after the post, so a null record throws only once the stop command has been sent.
        taskRecord!!.state = 7
        GlobalScope.async(block = SaveStoppedTask(adapter, taskRecord))
        adapter.notifyDataSetChanged()
    }
}
