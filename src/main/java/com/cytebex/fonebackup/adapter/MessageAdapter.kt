/*
 * Binds transfer task records to rows of a RecyclerView, using the send layout for records whose
 * from is Message.SELF and the receive layout for Message.OTHER. Each bind loads the task's file
 * records through the DAO in a GlobalScope coroutine to show their count and summed size. It also
 * maps the numeric task state to status text and icons, and wires cancel, pause/resume and
 * open-details clicks. Pause and resume change the state, post a command value on the "ioSState"
 * LiveEventBus channel and save the record. One shared progress value, set by update, is drawn
 * only into the last row, and cancel sets the last task to state 7, which rows show as failed.
 */
package com.cytebex.fonebackup.adapter

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.cytebex.fonebackup.R
import com.cytebex.fonebackup.model.AMCommandType
import com.cytebex.fonebackup.model.Message
import com.cytebex.fonebackup.model.Record
import com.cytebex.fonebackup.model.TaskRecord
import com.cytebex.fonebackup.model.formatDate
import com.cytebex.fonebackup.repository.DataBaseDataSource
import com.cytebex.fonebackup.ui.activity.HistoryCountActivity
import com.cytebex.fonebackup.utils.LogUtil
import com.cytebex.fonebackup.view.CacheDialog
import com.jeremyliao.liveeventbus.LiveEventBus

import java.io.File
import java.io.Serializable

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async

class MessageAdapter(context: Context) : RecyclerView.Adapter<ViewHolder>() {
    // 是否已经点击了
    private var mButtonClicked = false
    private val CLICK_DELAY_TIME = 1000L  // 间隔时间
    private var mOnItemClickListener: OnItemClickListener? = null
    /**
     * Backing list for the rows; getItemViewType reads each entry's from field, and add appends to
     * it.
     */
    var mTaskRecords: ArrayList<TaskRecord> = ArrayList()
    /**
     * Reassigned on every bind, so it holds the progress bar of whichever row was bound most
     * recently.
     */
    private var progressSend: ProgressBar? = null
    /**
     * A single value for the whole adapter, written by update and drawn only into the last row's
     * progress bar.
     */
    var progress = 0
    private var progressReceiver: ProgressBar? = null
    internal val messageContext: Context = context
    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that created
     * the adapter; it only clears the click guard after the delay.
     */
    private val mHandler = Handler()
    /**
     * Created on first access, by a bind, a pause toggle or cancel.
     */
    val database: DataBaseDataSource by lazy { DataBaseDataSource() }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        progressSend = holder.view<ProgressBar?>(R.id.progress_send)
        val rl_pause = holder.view<RelativeLayout?>(R.id.rl_send_pause)
        val img_pause = holder.view<ImageView?>(R.id.img_pause)
        val tv_send_count = holder.view<TextView?>(R.id.tv_send_count)
        val tv_receive_count = holder.view<TextView?>(R.id.tv_receive_count)
        val tv_receive_size = holder.view<TextView?>(R.id.tv_receive_size)
        val tv_send_size = holder.view<TextView?>(R.id.tv_send_size)
        // Replaced inside the DAO block by the records whose parent id equals this task's
        // taskParentId.
        var file_job: List<Record> = ArrayList()
        val cancel = holder.view<ImageView?>(R.id.img_file_send_cancel)
        val taskRecord = mTaskRecords[position]
        // The tag lets the posted UI update below tell whether this holder was rebound to another
        // task.
        holder.itemView.tag = taskRecord
        // Load the task's file records and show their count and total size
        GlobalScope.async {
            database.recordDao(messageContext) {
                file_job = getRecordsByParentId(taskRecord.taskParentId)
                val totalSize = file_job.sumOf { it.size }
                // The DAO block runs inside GlobalScope, off the main thread, so the count and
                // size views are set through the item view's UI queue, unless the holder has been
                // bound to another task meanwhile.
                holder.itemView.post {
                    if (holder.itemView.tag !== taskRecord) return@post
                    tv_send_count?.text = file_job.size.toString()
                    tv_send_size?.text = totalSize.toString()
                    tv_receive_count?.text = file_job.size.toString()
                    tv_receive_size?.text = totalSize.toString()
                }
            }
        }


        if (cancel != null) {
            cancel.setOnClickListener { v ->
                if (mOnItemClickListener != null)
                    mOnItemClickListener!!.onItemClick(v, position)
                // The item listener hears the tap first, then the dialog asks for confirmation;
                // only on confirm does the task get state 7 and every row rebind. The listeners
                // read mTaskRecords by the position captured at this bind.
                var dialog = CacheDialog(messageContext, "确定取消任务吗？", mTaskRecords[position]) { confirmed: Boolean ->
                    if (confirmed) {
                        taskRecord.state = 7
                        notifyDataSetChanged()
                    }
                }
                dialog.showPopupWindow()
            }
        }

        if (rl_pause != null) {
            rl_pause.setOnClickListener { v ->
                if (mOnItemClickListener != null)
                    mOnItemClickListener!!.onItemClick(v, position)
                // State 0 becomes 6 (paused) and posts the pause command value; any other state
                // becomes 0 and posts resume, so a failed task in state 5 also turns to 0 on
                // press. Both branches save the record in the background and rebind all rows.
                if (mTaskRecords[position].state == 0) {
                    mTaskRecords[position].state = 6
                    img_pause?.setImageResource(R.mipmap.icon_play_54px)
                    LiveEventBus.get("ioSState", Int::class.java).post(AMCommandType.AMCommandSendPauseTask.value)
                    GlobalScope.async {
                        database.recordDao(messageContext) {
                            update(mTaskRecords[position])
                        }
                    }
                    notifyDataSetChanged()
                } else {
                    mTaskRecords[position].state = 0
                    img_pause?.setImageResource(R.mipmap.icon_pause_54px)
                    LiveEventBus.get("ioSState", Int::class.java).post(AMCommandType.AMCommandSendResumeTask.value)
                    GlobalScope.async {
                        database.recordDao(messageContext) {
                            update(mTaskRecords[position])
                        }
                    }
                    notifyDataSetChanged()
                }
            }
        }

        // Returning true consumes long presses, so they trigger nothing else.
        holder.itemView.setOnLongClickListener { true }

        // Only the last row shows the shared progress: 100 hides the pause button, a value such as
        // 40 shows it, and 0 leaves whatever visibility the recycled view already had.
        if (mTaskRecords.size - 1 == position) {
            progressSend?.progress = progress
            if (progress == 100) {
                rl_pause?.visibility = View.GONE
            } else if (progress > 0) rl_pause?.visibility = View.VISIBLE
        }
        // Received rows: state 0 is done, 3 is receiving with the count hidden, 5 and 7 are failed
        // (7 also forces the cancel icon visible). Any other state shows the file name after the
        // last separator, e.g. path "/sdcard/Download/a.jpg" shows "a.jpg".
        when (taskRecord.from) {
            Message.OTHER -> {
                when (mTaskRecords[position].state) {
                    0 -> holder.text(
                        R.id.item_chat_receive_content,
                        "接收完成"
                    )
                    3 -> {
                        holder.text(R.id.item_chat_receive_content, "正在接收文件")
                        holder.text(R.id.tv_receive_state, "正在接收")
                        tv_receive_count?.visibility = View.GONE
                    }
                    5 -> {
                        rl_pause?.visibility = View.GONE
                        cancel?.setImageResource(R.mipmap.icon_error)
                        holder.text(R.id.item_chat_receive_content, "接收失败")
                    }
                    7 -> {
                        cancel?.visibility = View.VISIBLE
                        cancel?.setImageResource(R.mipmap.icon_error)
                        holder.text(R.id.item_chat_receive_content, "接收失败")
                    }
                    else -> holder.text(
                        R.id.item_chat_receive_content,
                        taskRecord.path.substringAfterLast(File.separator)
                    )
                }

                // The date is set with this pattern whatever the state.
                holder.text(
                    R.id.tv_receive_date,
                    formatDate(taskRecord.date, "yyyy-MM-dd HH:mm:ss")
                )
            }

            Message.SELF -> {
                // Sent rows: 0 and 4 are done, 5 and 7 are failed, 6 is paused. Other states leave
                // the row's content text as it is. The cancel icon shows unless the task is done,
                // also on a holder that showed a done task before.
                cancel?.visibility = View.VISIBLE
                when (mTaskRecords[position].state) {
                    0 -> {
                        rl_pause?.visibility = View.GONE
                        cancel?.visibility = View.GONE
                        holder.text(
                            R.id.item_chat_send_content,
                            "发送完成"
                        )
                    }
                    4 -> {
                        rl_pause?.visibility = View.GONE
                        cancel?.visibility = View.GONE
                        holder.text(R.id.item_chat_send_content, "发送完成")
                    }
                    5 -> {
                        rl_pause?.visibility = View.GONE
                        cancel?.setImageResource(R.mipmap.icon_error)
                        holder.text(R.id.item_chat_send_content, "发送失败")
                    }
                    6 -> {
                        rl_pause?.visibility = View.VISIBLE
                        img_pause?.setImageResource(R.mipmap.icon_play_54px)
                        cancel?.setImageResource(R.mipmap.icon_close)
                        holder.text(R.id.item_chat_send_content, "任务已暂停")
                    }
                    7 -> {
                        rl_pause?.visibility = View.GONE
                        cancel?.setImageResource(R.mipmap.icon_error)
                        holder.text(R.id.item_chat_send_content, "发送失败")
                    }
                }
                holder.text(
                    R.id.tv_send_date,
                    formatDate(taskRecord.date, "yyyy-MM-dd HH:mm:ss")
                )
            }

        }

        holder.itemView.setOnClickListener {
            // A tap within CLICK_DELAY_TIME (1000 ms) after opening is ignored; the flag is shared
            // by all rows, so a tap on any row is blocked for that time. The details screen gets
            // the parent id as Serializable extra "id" and the from value as "from".
            if (!mButtonClicked) {
                val intent = Intent(holder.itemView.context, HistoryCountActivity::class.java)
                intent.putExtra("id", mTaskRecords[position].taskParentId as Serializable)
                intent.putExtra("from", mTaskRecords[position].from)
                holder.itemView.context.startActivity(intent)
                LogUtil.i("P" + position + "parent id" + mTaskRecords[position].taskParentId)
                mButtonClicked = true
                mHandler.postDelayed({ mButtonClicked = false }, CLICK_DELAY_TIME)
            }
        }
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // viewType is the record's from value from getItemViewType; any value other than SELF or
        // OTHER falls back to the send layout.
        var layout = when (viewType) {
            Message.SELF -> R.layout.rv_chat_send
            Message.OTHER -> R.layout.rv_chat_receive
            else -> R.layout.rv_chat_send
        }

        val layoutInflater = LayoutInflater.from(parent.context)
        val view = layoutInflater.inflate(layout, parent, false)
        return ViewHolder(view, viewType)
    }

    override fun getItemCount(): Int {
        return mTaskRecords.size
    }

    override fun getItemViewType(position: Int): Int {
        return mTaskRecords[position].from
    }

    interface OnItemClickListener {
        fun onItemClick(view: View, position: Int)
    }

    fun setOnItemClickListener(mOnItemClickListener: OnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener
    }

    fun add(taskRecords: Collection<TaskRecord>) {
        // The insert start is the new size minus the added count, e.g. 3 rows plus 2 gives start
        // 3, count 2; an empty collection notifies zero items.
        mTaskRecords.addAll(taskRecords)
        notifyItemRangeInserted(mTaskRecords.size - taskRecords.size, taskRecords.size)
    }

    fun update(taskRecord: TaskRecord, progress: Int) {
        // indexOf matches with TaskRecord's equals. The progress is stored for the last row
        // whatever record is passed, and only the found index is rebound.
        val index = mTaskRecords.indexOf(taskRecord)
        this.progress = progress
        notifyItemChanged(index)
    }

    fun cancel() {
        // Needs a non-empty list, since last() throws NoSuchElementException otherwise. The new
        // state is saved in a background coroutine while all rows rebind at once.
        this.mTaskRecords.last().state = 7
        GlobalScope.async {
            database.recordDao(messageContext) {
                update(mTaskRecords.last())
            }
        }
        notifyDataSetChanged()
    }


}
