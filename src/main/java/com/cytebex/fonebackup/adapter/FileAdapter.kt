/*
 * Shows each Record as a photo tile that Glide loads from record.path, with a selection checkbox
 * and an optional item-click listener. A checkbox click passes the record to action and rebinds
 * that row. Item clicks go to the listener given to setOnItemClickListener. A Glide load failure
 * stores its position in failPicPos and sets isFailPic, and the click handler then drops clicks at
 * that one position. Only the latest failure is remembered, and nothing in this class resets
 * isFailPic.
 */
package com.cytebex.fonebackup.adapter

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import com.cytebex.fonebackup.R
import com.cytebex.fonebackup.model.Record
import com.cytebex.fonebackup.utils.DensityUtil
import com.cytebex.fonebackup.view.SmoothCheckBox
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import java.io.File

class FileAdapter(val action: (Record) -> Unit) : AppListAdapter<Record>(R.layout.rv_photos_item) {
    var failPicPos:Int=0
    var isFailPic:Boolean=false
    override fun onBindViewHolder(holder: AppViewHolder, position: Int, record: Record) {
        val image = holder.view<ImageView?>(R.id.img_photos)
        val checker: SmoothCheckBox = holder.view(R.id.item_file_selector)
        if (image != null) {
            val file = File(record.path)

            // When the file is missing, no file load is attempted and the generic document image
            // is shown directly.
            if (file.exists()) {
                Glide.with(image)

                    .load(file)
                    .addListener(object : RequestListener<Drawable> {
                        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                            failPicPos=position
                            isFailPic=true
                            // Returning false lets Glide carry on and put the error drawable into
                            // the view.
                            return false
                        }

                        override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                            return false
                        }

                    })
                    .placeholder(R.mipmap.img_other_documents)
                    .error(R.mipmap.img_other_documents)
                    .into(image)
            } else {
                Glide.with(image)
                    .load(R.mipmap.img_other_documents)
                    .placeholder(R.mipmap.img_other_documents)
                    .error(R.mipmap.img_other_documents)
                    .into(image)
            }
        }
        checker.setOnClickListener {
            action.invoke(record)
            notifyItemChanged(position)
        }


        holder.itemView.setOnClickListener {
            // Clicks on the item whose image failed to load are ignored
            if(isFailPic){

                // Example: if the tile at position 3 failed last, clicks on 3 return here, while
                // clicks at every other position still reach the listener.
                if(failPicPos==position){return@setOnClickListener}
                mOnItemClickListener?.onItemClick(it, position, record)
            }else{
                mOnItemClickListener?.onItemClick(it, position, record)
            }

        }
        DensityUtil.expendTouchArea(checker,50)
        holder.check(R.id.item_file_selector, record.state != 0)
    }


    /**
     * Stays null until setOnItemClickListener is called, and until then the safe calls drop item
     * clicks.
     */
    private var mOnItemClickListener: OnItemClickListener? = null

    fun setOnItemClickListener(l: OnItemClickListener) {
        mOnItemClickListener = l
    }

    interface OnItemClickListener {
        fun onItemClick(view: View?, position: Int, record: Record)
    }
}
