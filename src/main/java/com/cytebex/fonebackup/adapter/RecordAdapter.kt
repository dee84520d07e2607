/*
 * Each row shows a sent task's file name, its date and a done or failed label taken from the
 * paired State. Rows use the generic documents icon and hide the selector.
 */
package com.cytebex.fonebackup.adapter

import android.view.View
import android.widget.ImageView
import com.cytebex.fonebackup.R
import com.cytebex.fonebackup.io.state.State
import com.cytebex.fonebackup.io.state.SuccessState
import com.cytebex.fonebackup.model.Record
import com.cytebex.fonebackup.model.TaskRecord
import com.cytebex.fonebackup.model.formatDate
import java.io.File

/**
 * Sent tasks with their outcome. A file that update() reports as finished is handed to action.
 */
class RecordAdapter(val action: (Record) -> Unit) : AppListAdapter<Pair<TaskRecord, State>>(R.layout.rv_record_item) {

    override fun onBindViewHolder(holder: AppViewHolder, position: Int, item: Pair<TaskRecord, State>) {
        holder.view<ImageView>(R.id.img_record_icon).setImageResource(R.mipmap.img_other_documents)
        holder.view<View>(R.id.item_file_selector).visibility = View.GONE
        // Only the part after the last File.separator shows, so /sdcard/a/b.zip reads b.zip.
        holder.text(R.id.tv_record_name, item.first.path.substringAfterLast(File.separator))
        val state = holder.itemView.context.getString(if (item.second is SuccessState) R.string.HistoryTaskDone else R.string.HistoryTaskFailed)
        holder.text(R.id.tv_record_info, formatDate(item.first.date, "yyyy-MM-dd HH:mm:ss") + "  " + state)
    }

    /**
     * Only a SuccessState reaches action. Progress and every other state are ignored, and the list
     * itself is not redrawn here.
     */
    fun update(state: State, record: Record) {
        if (state is SuccessState) action.invoke(record)
    }
}
