/*
 * Lists a task's ReceiveResourcesEntity files with their name, formatted size and a state label.
 * Tapping a row hands that entity to action.
 */
package com.cytebex.fonebackup.adapter

import android.content.Context
import android.text.format.Formatter
import android.view.View
import android.widget.ImageView
import com.cytebex.fonebackup.R
import com.cytebex.fonebackup.model.Message
import com.cytebex.fonebackup.model.ReceiveResourcesEntity

/**
 * The files of one task; from (Message.SELF or OTHER) words a finished file as sent or received.
 */
class RecordDetailAdapter(val context: Context, val from: Int, val action: (ReceiveResourcesEntity) -> Unit) :
    AppListAdapter<ReceiveResourcesEntity>(R.layout.rv_record_item) {

    override fun onBindViewHolder(holder: AppViewHolder, position: Int, item: ReceiveResourcesEntity) {
        holder.view<ImageView>(R.id.img_record_icon).setImageResource(R.mipmap.img_other_documents)
        // The selector is hidden because these rows cannot be selected.
        holder.view<View>(R.id.item_file_selector).visibility = View.GONE
        holder.text(R.id.tv_record_name, item.name)
        // A from equal to Message.SELF gives the sent label; any other value gives the received
        // label.
        val done = if (from == Message.SELF) R.string.HistorySent else R.string.HistoryReceived
        // An unfinished file shows as failed, whatever from holds.
        val state = context.getString(if (item.isFinish) done else R.string.HistoryTaskFailed)
        holder.text(R.id.tv_record_info, Formatter.formatFileSize(context, item.size) + "  " + state)
        holder.itemView.setOnClickListener { action.invoke(item) }
    }
}
