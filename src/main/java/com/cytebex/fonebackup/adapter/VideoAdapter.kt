/*
 * Binds video Records to rv_record_item rows with a thumbnail loaded by Glide from the file path,
 * the name, the formatted size and a checkbox that is checked whenever state is not 0.
 */
package com.cytebex.fonebackup.adapter

import android.text.format.Formatter
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.cytebex.fonebackup.R
import com.cytebex.fonebackup.model.Record

/** Video rows with a thumbnail; the checkbox hands the record to action, a row tap goes to the item listener. */
class VideoAdapter(val action: (Record) -> Unit) : AppListAdapter<Record>(R.layout.rv_record_item) {
    private var mOnItemClickListener: OnItemClickListener? = null

    fun setOnItemClickListener(l: OnItemClickListener) {
        mOnItemClickListener = l
    }

    override fun onBindViewHolder(holder: AppViewHolder, position: Int, item: Record) {
        val image = holder.view<ImageView>(R.id.img_record_icon)
        // Glide loads from the video file path. The documents icon shows while loading and again
        // if the load fails.
        Glide.with(image).load(item.path).placeholder(R.mipmap.img_other_documents)
            .error(R.mipmap.img_other_documents).into(image)
        holder.text(R.id.tv_record_name, item.name)
        holder.text(R.id.tv_record_info, Formatter.formatFileSize(holder.itemView.context, item.size))
        holder.check(R.id.item_file_selector, item.state != 0)
        // action may change the record, so only this row is redrawn afterwards.
        holder.view<View>(R.id.item_file_selector).setOnClickListener {
            action.invoke(item)
            notifyItemChanged(position)
        }
        // The record is passed along with the tap, so the listener does not need to look it up in
        // data.
        holder.itemView.setOnClickListener { mOnItemClickListener?.onItemClick(it, position, item) }
    }

    interface OnItemClickListener {
        fun onItemClick(view: View?, position: Int, record: Record)
    }
}
