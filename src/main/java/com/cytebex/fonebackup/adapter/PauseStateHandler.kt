/*
 * Acts as a confirmation callback: when the user agrees, it marks the clicked receive task paused
 * and shows the play icon. It then saves the record, posts the receive-pause command on the
 * "ioSState" bus and redraws the list.
 */
package com.cytebex.fonebackup.adapter

import android.widget.ImageView
import com.cytebex.fonebackup.R
import com.cytebex.fonebackup.model.AMCommandType
import com.cytebex.fonebackup.model.DataWrap
import com.cytebex.fonebackup.model.TaskRecordWithReceive
import com.jeremyliao.liveeventbus.LiveEventBus
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async

internal class PauseStateHandler(
    private val clickedItem: TaskRecordWithReceive,
    private val imgReceivePause: ImageView,
    private val adapter: MessageTestAdapter
) : (Boolean) -> Unit {
    override fun invoke(confirmed: Boolean) {
        // A declined confirmation leaves the state, the icon and the database untouched.
        if (!confirmed) return
        // 6 is the state stored for a task paused on the receiving side
        clickedItem.taskRecord.state = 6
        imgReceivePause.setImageResource(R.mipmap.icon_play_54px)
        // The save and the bus post run in a background coroutine, so the redraw below can happen
        // before the database write finishes.
        GlobalScope.async {
            adapter.database.recordDao(adapter.context) {
                updateTask(clickedItem.taskRecord)
                LiveEventBus.get("ioSState", Int::class.java)
                    .post(AMCommandType.AMCommandReceivePauseTask.value)
                DataWrap.success("")
            }
        }
        adapter.notifyDataSetChanged()
    }
}
