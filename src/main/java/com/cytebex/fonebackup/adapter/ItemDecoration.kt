/*
 * Gives every item the same space on all four sides, so neighbouring items end up 2 × space apart,
 * e.g. 16 px for a space of 8.
 */
package com.cytebex.fonebackup.adapter

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class ItemDecoration(private val space: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.left = space
        outRect.right = space
        outRect.bottom = space
        outRect.top = space
    }
}
