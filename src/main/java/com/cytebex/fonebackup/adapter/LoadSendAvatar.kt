/*
 * Puts the default contact image into one send-side avatar view via Glide, the counterpart of the
 * receive-side loader.
 */
package com.cytebex.fonebackup.adapter

import android.graphics.drawable.Drawable
import android.widget.ImageView

import com.cytebex.fonebackup.R
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.ViewTarget

/**
 * Returns Glide's ViewTarget so the caller can keep or clear the request. Position must be a valid
 * index into imgSendArray.
 */
fun loadSendAvatar(imgSendArray:Array<ImageView>,
                   position: Int): ViewTarget<ImageView, Drawable> {
    //加载联系人头像
    return  Glide.with(imgSendArray[position])
            .load(R.mipmap.img_contacts_default)
            .into(imgSendArray[position])
}
