/*
 * Fills a grid of photo cells from a list of strings, using BaseQuickAdapter's convert step for
 * each cell.
 */
package com.cytebex.fonebackup.adapter

import android.content.Context
import android.widget.ImageView
import com.cytebex.fonebackup.R
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class PhotoDetailAdapter(context: Context, data: MutableList<String>) :
    BaseQuickAdapter<String, BaseViewHolder>(
        R.layout.rv_photos_item,
        data
    ) {
    override fun convert(holder: BaseViewHolder, item: String) {
        // Every cell loads the same bundled mipmap image into img_photos, whatever the string item
        // holds.
        Glide.with(holder.getView<ImageView>(R.id.img_photos))
            .load(R.mipmap.img_guide_1)
            .into(holder.getView<ImageView>(R.id.img_photos))
    }
}
