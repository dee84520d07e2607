package com.cytebex.fonebackup.utils

import android.graphics.Rect
import android.view.TouchDelegate
import android.view.View

object DensityUtil {
    /**
     * Widens view's touch area by expendSize px on every side, through a TouchDelegate on its parent.
     */
    @JvmStatic
    fun expendTouchArea(view: View, expendSize: Int) {
        val parent = view.parent as? View ?: return
        parent.post {
            val rect = Rect()
            view.getHitRect(rect)
            rect.inset(-expendSize, -expendSize)
            parent.touchDelegate = TouchDelegate(rect, view)
        }
    }
}
