/*
 * Lists photo groups, each shown with its name, its count, a cover image taken from its first
 * record, and a selection checkbox. Tapping the checkbox sends the group to the constructor
 * callback and redraws the whole list. Tapping the row itself is reported through the optional
 * item-click listener. The row's checked state comes from the group's state field.
 */
package com.cytebex.fonebackup.adapter

import android.content.Context
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.cytebex.fonebackup.R
import com.cytebex.fonebackup.model.PhotoType
import com.cytebex.fonebackup.utils.LogUtil
import com.cytebex.fonebackup.utils.SpUtil
import com.cytebex.fonebackup.view.SmoothCheckBox
import com.blankj.utilcode.util.LanguageUtils
import com.bumptech.glide.Glide
import java.util.Locale

class PhotoTypeAdapter(val context: Context, val action: (PhotoType) -> Unit) :
    AppListAdapter<PhotoType>(R.layout.rv_photo_type_item) {

    private var mOnCheckItemClickListener: OnCheckItemClickListener? = null
    /**
     * Both listeners stay null until their setters are called; a null item listener makes row taps
     * do nothing.
     */
    private var mOnItemClickLitener: OnItemClickLitener? = null

    fun setOnItemClickLitener(mOnItemClickLitener: OnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener
    }

    fun setOnCheckItemClickListener(mOnCheckItemClickListener: OnCheckItemClickListener) {
        this.mOnCheckItemClickListener = mOnCheckItemClickListener
    }

    override fun onBindViewHolder(holder: AppViewHolder, position: Int, record: PhotoType) {
        val imgPhoto = holder.view<ImageView>(R.id.p_image)
        val photoName = holder.view<TextView>(R.id.p_text)
        val photoCount = holder.view<TextView>(R.id.tv_photo_count)
        val item_file_selector = holder.view<SmoothCheckBox>(R.id.item_file_selector)
        photoName.text = record.typeName
        // The saved "isZH" flag picks the count format. For a count of 12 it gives "(12) "
        // followed by the FileExpressCount string, and otherwise just "(12)".
        if (SpUtil.getBoolean("isZH")){

            LogUtil.e("APP Locale.getDefault().language=="+ Locale.getDefault().language )
            LogUtil.e("A LanguageUtils.getSystemLanguage().toString()=="+ LanguageUtils.getSystemLanguage())
            photoCount.text = "(" + record.count  +") "+context.getString(R.string.FileExpressCount)
        }else{
            photoCount.text = "(" + record.count  +")"
        }
        // first() throws if recordList is empty, so every group must hold at least one record. A
        // failed load shows the same fallback image as the placeholder.
        Glide.with(imgPhoto)
            .load(record.recordList.first().path)
            .placeholder(R.mipmap.img_other_documents)
            .error(R.mipmap.img_other_documents)
            .into(imgPhoto)
        item_file_selector.setOnClickListener {
            action.invoke(record)
            // Redraws every row, so each checkbox re-reads its state after the callback.
            notifyDataSetChanged()
        }

        holder.itemView.setOnClickListener {
            // The position is the one captured when this row was bound.
            mOnItemClickLitener?.onItemClick(it, position)
        }


        Log.i(" PhotoType.STATE_ORIGIN ","onBindViewHolder: 0======record.state==="+(record.state != 0))
        // The box is checked for any non-zero state, not only for one particular value.
        holder.check(R.id.item_file_selector, record.state != 0)

    }

    interface OnItemClickLitener{
        fun onItemClick(view: View?, position: Int)
    }

    interface OnCheckItemClickListener{
        fun onCheckItemClick(view: View, position: Int)
    }

}
