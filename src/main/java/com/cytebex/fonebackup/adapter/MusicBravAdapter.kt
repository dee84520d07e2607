/*
 * Binds each Record into an rv_music_item row showing its name and formatted size. For audio
 * paths, the row's check box passes the record to the caller's action and then redraws every row,
 * and the tick shows whether the record's state is nonzero. Tapping any row opens
 * MusicPlayActivity with the whole data list and that row's position. A shared flag and a Handler
 * stop a second launch for one second after a tap.
 */
package com.cytebex.fonebackup.adapter

import android.content.Context
import android.content.Intent
import android.os.Handler
import com.cytebex.fonebackup.R
import com.cytebex.fonebackup.model.Record
import com.cytebex.fonebackup.ui.activity.MusicPlayActivity
import com.cytebex.fonebackup.utils.LogUtil
import com.cytebex.fonebackup.utils.MediaFile
import com.cytebex.fonebackup.utils.formatSizeThousand
import com.cytebex.fonebackup.view.SmoothCheckBox
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class MusicBravAdapter(context: Context, data: MutableList<Record>, val action:(record: Record) -> Unit) : BaseQuickAdapter<Record,BaseViewHolder>(R.layout.rv_music_item,data) {

    override fun convert(holder: BaseViewHolder, record: Record) {
        LogUtil.i("数据绑定======" + record.path)
        val isAudioFileType: Boolean = MediaFile.isAudioFileType(record.path)
        if (isAudioFileType) {
            holder.setText(R.id.title, record.name)
            holder.setText(R.id.size, formatSizeThousand(record.size))
            val itemSelector = holder.getView<SmoothCheckBox>(R.id.item_file_selector)
            // 点击选项事件
            itemSelector.setOnClickListener {
                action(record)
                // The whole list is rebound, so each row's tick is read again from its record
                // after action has run.
                notifyDataSetChanged()
            }
            // Any nonzero state shows as ticked: state 0 is unticked, while 1 or 2 are ticked.
            itemSelector.isChecked = record.state != 0
        } else {
            // Any other path still shows its own name and size, with an unticked box that does
            // nothing, so a recycled row keeps nothing of its earlier record.
            holder.setText(R.id.title, record.name)
            holder.setText(R.id.size, formatSizeThousand(record.size))
            holder.getView<SmoothCheckBox>(R.id.item_file_selector).apply { isChecked = false; setOnClickListener(null) }
        }
        // 点击跳转事件
        holder.itemView.setOnClickListener {
            if (!mButtonClicked) {
                // The position is read when the tap happens, not when the row is bound, so it
                // matches the row's current place in the list.
                val pos: Int = holder.adapterPosition
                val intent = Intent(holder.itemView.context, MusicPlayActivity::class.java)
                // The full list is sent, including records that are not audio, so the position
                // indexes into the same list the player receives.
                val musicReceiveRecordList: ArrayList<Record> = data as ArrayList<Record>
                intent.putExtra("records", musicReceiveRecordList)
                intent.putExtra("position", pos)
                holder.itemView.context.startActivity(intent)
                mButtonClicked = true // 设置按钮为已点击
                // For example, a tap at time t blocks every row until t + 1000 ms, when the posted
                // reset runs.
                mHandler.postDelayed({ mButtonClicked = false }, CLICK_DELAY_TIME) // 在延迟时间后重置为false
            }
        }
    }
    /**
     * One flag covers all rows, so a tap on any row also blocks taps on the others.
     */
    private var mButtonClicked = false // 默认为 false，表示按钮未被点击
    private val CLICK_DELAY_TIME = 1000L // 点击间隔时间，单位毫秒
    /**
     * Handler() with no argument uses the looper of the thread that creates the adapter.
     */
    private val mHandler = Handler()
}
