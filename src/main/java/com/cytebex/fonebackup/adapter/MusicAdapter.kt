/*
 * Binds audio Records to rv_music_item rows showing the name, the formatted size and a checkbox
 * that is checked whenever state is not 0.
 */
package com.cytebex.fonebackup.adapter

import android.text.format.Formatter
import android.view.View
import com.cytebex.fonebackup.R
import com.cytebex.fonebackup.model.Record

/** Audio rows; the checkbox hands the record to action, a row tap goes to the item listener. */
class MusicAdapter(val action: (Record) -> Unit) : AppListAdapter<Record>(R.layout.rv_music_item) {
    private var mOnItemClickLitener: OnItemClickLitener? = null

    fun setOnItemClickLitener(l: OnItemClickLitener) {
        mOnItemClickLitener = l
    }

    override fun onBindViewHolder(holder: AppViewHolder, position: Int, item: Record) {
        holder.text(R.id.title, item.name)
        holder.text(R.id.size, Formatter.formatFileSize(holder.itemView.context, item.size))
        holder.check(R.id.item_file_selector, item.state != 0)
        // action may change the record, so only this row is redrawn afterwards to make the
        // checkbox match the new state.
        holder.view<View>(R.id.item_file_selector).setOnClickListener {
            action.invoke(item)
            notifyItemChanged(position)
        }
        // With no listener set, row taps do nothing.
        holder.itemView.setOnClickListener { mOnItemClickLitener?.onItemClick(it, position) }
    }

    interface OnItemClickLitener {
        fun onItemClick(view: View?, position: Int)
    }
}
