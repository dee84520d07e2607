/*
 * Shows each Record as a thumbnail loaded from its path, plus a checkbox that is checked whenever
 * record.state is non-zero; tapping the checkbox passes the record to the constructor callback.
 */
package com.cytebex.fonebackup.adapter

import android.widget.ImageView
import com.cytebex.fonebackup.R
import com.cytebex.fonebackup.model.Record
import com.cytebex.fonebackup.view.SmoothCheckBox
import com.bumptech.glide.Glide

class PhotoCountAdapter(val action: (Record) -> Unit) :
    AppListAdapter<Record>(R.layout.rv_photo_type_item) {
    override fun onBindViewHolder(holder: AppViewHolder, position: Int, record: Record) {
        // Nullable view: if the layout has no p_image view, image loading is skipped instead of
        // crashing.
        val imgPhoto = holder.view<ImageView?>(R.id.p_image)
        val item_file_selector = holder.view<SmoothCheckBox>(R.id.item_file_selector)
        imgPhoto?.run {
            Glide.with(this).load(record.path).into(this)
        }
        item_file_selector.setOnClickListener {
            action.invoke(record)
            // Rebinds only this row, so the checkbox re-reads record.state after the callback may
            // have changed it.
            notifyItemChanged(position)
        }
        holder.check(R.id.item_file_selector, record.state != 0)
    }
}
