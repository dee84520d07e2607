/*
 * Loads the default contact image into the receive-side avatar view at the given index, using
 * Glide.
 */
package com.cytebex.fonebackup.adapter

import android.graphics.drawable.Drawable
import android.widget.ImageView

import com.cytebex.fonebackup.R
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.ViewTarget

fun loadReceiveAvatar(imgReceiveArray:Array<ImageView>, position: Int): ViewTarget<ImageView, Drawable> {
    // The same view serves as Glide's lifecycle scope and as its target. A position outside the
    // array throws before any load starts.
    return Glide.with(imgReceiveArray[position])
            .load(R.mipmap.img_contacts_default)
            .into(imgReceiveArray[position])
}
