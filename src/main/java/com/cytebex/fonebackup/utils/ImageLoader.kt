/*
 * Shows an image in an ImageView by passing either a path string or an Int resource to
 * ImageLoader.with(context).
 */
package com.cytebex.fonebackup.utils

import android.content.Context
import android.widget.ImageView
import com.cytebex.fonebackup.imageloader.ImageLoader

fun display(context: Context, path: String, view: ImageView) {
    ImageLoader.with(context).display(path, view)
}

fun display(context: Context, res: Int, view: ImageView) {
    ImageLoader.with(context).display(res, view)
}
