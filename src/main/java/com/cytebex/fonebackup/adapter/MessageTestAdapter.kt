/*
 * Each row shows the direction avatar, a state label, the file count with bytes done over total,
 * the date and, for running (3) or paused (6) tasks, a progress bar. Progress comes from update(),
 * which keeps a single index and percent, so at most one row draws nonzero progress. The pause and
 * cancel buttons first change task.state in memory and redraw, then hand the database work to
 * coroutines in GlobalScope. Pausing goes through a CacheDialog with PauseStateHandler.
 */
package com.cytebex.fonebackup.adapter

import android.content.Context
import android.content.Intent
import android.text.format.Formatter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.recyclerview.widget.RecyclerView
import com.cytebex.fonebackup.R
import com.cytebex.fonebackup.model.Message
import com.cytebex.fonebackup.model.TaskRecordWithReceive
import com.cytebex.fonebackup.model.formatDate
import com.cytebex.fonebackup.repository.DataBaseDataSource
import com.cytebex.fonebackup.ui.activity.HistoryCountActivity
import com.cytebex.fonebackup.view.CacheDialog
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import java.io.Serializable

/**
 * The tasks exchanged with one device, as chat rows. A running or paused received task can be
 * paused, resumed or stopped; a tap opens its file list.
 */
class MessageTestAdapter(val context: Context, val list: MutableList<TaskRecordWithReceive>) :
    RecyclerView.Adapter<AppViewHolder>() {
    val database: DataBaseDataSource by lazy(DataBaseSourceFactory)
    /**
     * -1 means no row shows progress. Every row other than progressIndex draws 0.
     */
    private var progressIndex = -1
    private var progress = 0

    override fun getItemCount(): Int = list.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AppViewHolder =
        AppViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.rv_task_message_item, parent, false))

    override fun onBindViewHolder(holder: AppViewHolder, position: Int) {
        val item = list[position]
        val task = item.taskRecord
        // Only tasks marked Message.OTHER came from the peer, and only they get the pause and
        // cancel buttons.
        val receive = task.from == Message.OTHER
        val avatar = arrayOf(holder.view<ImageView>(R.id.img_message_avatar))
        if (receive) loadReceiveAvatar(avatar, 0) else loadSendAvatar(avatar, 0)
        // States 0 and 4 read as done, 3 as running, 6 as paused, and 5 and 7 as failed. Any other
        // value shows the text after the last '/', so a path of /a/b/photo.jpg shows photo.jpg.
        val state = when (task.state) {
            0, 4 -> context.getString(if (receive) R.string.HistoryReceived else R.string.HistorySent)
            3 -> context.getString(R.string.HistoryTaskRunning)
            6 -> context.getString(R.string.HistoryTaskPaused)
            5, 7 -> context.getString(R.string.HistoryTaskFailed)
            else -> task.path.substringAfterLast('/')
        }
        holder.text(R.id.tv_message_content, state)
        val resources = item.resources.orEmpty()
        val total = resources.sumOf { it.size }
        val active = task.state == 3 || task.state == 6
        // Running or paused rows scale the total by the percent: 2,000,000 bytes at progress 40
        // gives 800,000. Every other state counts all bytes as done.
        val done = if (active) if (position == progressIndex) total * progress / 100 else 0 else total
        holder.text(R.id.tv_message_info, resources.size.toString() + "  " + Formatter.formatFileSize(context, done) + " / " + Formatter.formatFileSize(context, total))
        holder.text(R.id.tv_message_date, formatDate(task.date, "yyyy-MM-dd HH:mm:ss"))
        val progressBar = holder.view<ProgressBar>(R.id.progress_message)
        progressBar.visibility = if (active) View.VISIBLE else View.GONE
        progressBar.progress = if (position == progressIndex) progress else 0
        val pause = holder.view<ImageView>(R.id.img_message_pause)
        val cancel = holder.view<ImageView>(R.id.img_message_cancel)
        pause.visibility = if (receive && active) View.VISIBLE else View.GONE
        cancel.visibility = pause.visibility
        pause.setImageResource(if (task.state == 6) R.mipmap.icon_play_54px else R.mipmap.icon_pause_54px)
        pause.setOnClickListener {
            // A paused task resumes at once, with no dialog. State becomes 3 before the coroutine
            // starts, so the redraw already shows it running. Any other state asks first through
            // the dialog.
            if (task.state == 6) {
                task.state = 3
                pause.setImageResource(R.mipmap.icon_pause_54px)
                GlobalScope.async { ResumeTaskAction(this@MessageTestAdapter, item)(this) }
                notifyDataSetChanged()
            } else {
                CacheDialog(context, context.getString(R.string.HistoryTaskPauseMessage), task, PauseStateHandler(item, pause, this)).showPopupWindow()
            }
        }
        cancel.setOnClickListener {
            CacheDialog(context, context.getString(R.string.HistoryTaskCancelMessage), task) {
                // Only a confirmed dialog stops the task. State 7 is set in memory, then
                // StopTaskRecordBlock runs inside a recordDao block on a GlobalScope coroutine.
                if (it) {
                    task.state = 7
                    GlobalScope.async { database.recordDao(context) { StopTaskRecordBlock(item)(this) } }
                    notifyDataSetChanged()
                }
            }.showPopupWindow()
        }
        holder.itemView.setOnClickListener {
            val intent = Intent(context, HistoryCountActivity::class.java)
            // HistoryCountActivity receives the task's taskParentId under "id" and its direction
            // under "from".
            intent.putExtra("id", task.taskParentId as Serializable)
            intent.putExtra("from", task.from)
            context.startActivity(intent)
        }
    }

    /** Shows progress (0-100) on the row at index. */
    fun update(index: Int, progress: Int) {
        // Both fields feed onBindViewHolder, which uses them for the done size and the bar value
        // of that one row.
        progressIndex = index
        this.progress = progress
        notifyItemChanged(index)
    }

    /** Redraws the transferred size of the row at index. */
    fun updateSize(index: Int) {
        // Nothing is stored here. The rebind recomputes the size line from the current progress
        // fields and the resources list.
        notifyItemChanged(index)
    }
}
