package com.cytebex.fonebackup.adapter

import android.view.View
import android.widget.Checkable
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.recyclerview.widget.RecyclerView

open class AppViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    /** The row's view with this id, or null when the row has none. */
    @Suppress("UNCHECKED_CAST")
    fun <T : View?> view(@IdRes id: Int): T = itemView.findViewById<View>(id) as T

    fun text(@IdRes id: Int, text: CharSequence?) {
        view<TextView?>(id)?.text = text
    }

    fun check(@IdRes id: Int, checked: Boolean) {
        (view<View?>(id) as? Checkable)?.isChecked = checked
    }
}
