/*
 * Keeps the items in data and redraws every row after each change through notifyDataSetChanged.
 * Subclasses bind one item per row through the three-argument onBindViewHolder. The base class
 * handles the empty case by putting a centered TextView, built in code, in place of the row
 * layout.
 */
package com.cytebex.fonebackup.adapter

import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView

/**
 * A list of items bound to one row layout. With showEmptyView on, an empty list shows one row
 * holding the empty text.
 */
abstract class AppListAdapter<T>(@LayoutRes val layoutId: Int) : RecyclerView.Adapter<AppViewHolder>() {
    val data = ArrayList<T>()
    private var emptyText: String? = null

    abstract fun onBindViewHolder(holder: AppViewHolder, position: Int, item: T)

    /**
     * With data empty and emptyText set this gives 1 row, and with data empty and emptyText null
     * it gives 0. Three items give 3 rows whatever emptyText holds.
     */
    override fun getItemCount(): Int = if (data.isEmpty() && emptyText != null) 1 else data.size

    /**
     * Every position reports EMPTY while data is empty. That only matters when getItemCount
     * returned 1, so the single placeholder row gets the TextView holder.
     */
    override fun getItemViewType(position: Int): Int = if (data.isEmpty()) EMPTY else 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AppViewHolder {
        if (viewType == EMPTY) {
            val text = TextView(parent.context)
            text.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            text.gravity = Gravity.CENTER
            text.setPadding(0, 120, 0, 120)
            return AppViewHolder(text)
        }
        return AppViewHolder(LayoutInflater.from(parent.context).inflate(layoutId, parent, false))
    }

    /**
     * The cast holds because an empty list only produces EMPTY-type rows, and onCreateViewHolder
     * builds those as a TextView.
     */
    override fun onBindViewHolder(holder: AppViewHolder, position: Int) {
        if (data.isEmpty()) (holder.itemView as TextView).text = emptyText
        else onBindViewHolder(holder, position, data[position])
    }

    /** animationType names the page (0 photo, 1 music, 2 video, 3 contact); the text is what shows. */
    fun showEmptyView(isShow: Boolean, emptyText: String, animationType: Int) {
        // Null turns the placeholder off, so an empty list then shows no rows at all.
        this.emptyText = if (isShow) emptyText else null
        notifyDataSetChanged()
    }

    fun add(item: T) {
        data.add(item)
        notifyDataSetChanged()
    }

    fun add(items: Collection<T>?) {
        // A null collection leaves data and the view untouched.
        if (items == null) return
        data.addAll(items)
        notifyDataSetChanged()
    }

    fun delete(position: Int) {
        // position must be inside data, or removeAt throws IndexOutOfBoundsException.
        data.removeAt(position)
        notifyDataSetChanged()
    }

    fun clear() {
        data.clear()
        notifyDataSetChanged()
    }

    companion object {
        private const val EMPTY = -1
    }
}
