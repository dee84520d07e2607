// Stands in for PhotoViewer (com.wanglu.photoviewerlibrary): shows one tapped image full screen; a tap closes it.
package com.wanglu.photoviewerlibrary

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

object PhotoViewer {

    interface ShowImageViewInterface {
        fun show(iv: ImageView, url: String)
    }

    private var url: String? = null
    private var shower: ShowImageViewInterface? = null

    /**
     * This stub ignores the view argument, while PhotoViewer uses it as the spot its full-screen
     * image opens from.
     */
    fun setClickSingleImg(url: String?, view: View): PhotoViewer {
        this.url = url
        return this
    }

    fun setShowImageViewInterface(i: ShowImageViewInterface): PhotoViewer {
        shower = i
        return this
    }

    fun start(fragment: Fragment) = show(fragment.requireActivity())

    fun start(activity: AppCompatActivity) = show(activity)

    private fun show(activity: Activity) {
        val dialog = Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
        val iv = ImageView(activity)
        iv.scaleType = ImageView.ScaleType.FIT_CENTER
        iv.setOnClickListener { dialog.dismiss() }
        dialog.setContentView(iv)
        shower?.show(iv, url ?: "")
        dialog.show()
    }
}
