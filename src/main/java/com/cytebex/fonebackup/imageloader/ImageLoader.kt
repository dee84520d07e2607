/*
 * Each with() call makes a new loader around the given context, and both display overloads start a
 * Glide load into the view.
 */
package com.cytebex.fonebackup.imageloader

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide

/**
 * Loads images into views through Glide: ImageLoader.with(context).display(pathOrRes, view).
 */
class ImageLoader private constructor(private val context: Context) {
    fun display(path: String, view: ImageView) {
        Glide.with(context).load(path).into(view)
    }

    /**
     * Glide treats the Int as a resource id.
     */
    fun display(res: Int, view: ImageView) {
        Glide.with(context).load(res).into(view)
    }

    companion object {
        @JvmStatic
        fun with(context: Context) = ImageLoader(context)
    }
}
