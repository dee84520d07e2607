/*
 * Shows a horizontal row of tappable text crumbs from a list of items. It rebuilds every view
 * after each change and then scrolls to the end. A tap reports the crumb's index to the callback,
 * and the default callback trims later crumbs through removeItemAfter.
 */
package com.cytebex.fonebackup.view.breadcrumbs

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.cytebex.fonebackup.R
import com.cytebex.fonebackup.view.breadcrumbs.model.BreadcrumbItem

/**
 * A scrollable row of crumbs "A > B > C"; the last one is the current location. setItems keeps
 * the caller's list, so crumbs removed by a tap leave that list too.
 */
class BreadcrumbsView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    HorizontalScrollView(context, attrs, defStyleAttr) {
    private val row = LinearLayout(context)
    /**
     * items exposes this same list read-only, so its size follows every add and removal.
     */
    private var crumbs: MutableList<BreadcrumbItem> = ArrayList()
    private var callback: DefaultBreadcrumbsCallback<BreadcrumbItem>? = null

    val items: List<BreadcrumbItem> get() = crumbs

    init {
        isHorizontalScrollBarEnabled = false
        addView(row)
    }

    fun setItems(items: MutableList<BreadcrumbItem>) {
        crumbs = items
        refresh()
    }

    fun setCallback(callback: DefaultBreadcrumbsCallback<BreadcrumbItem>) {
        this.callback = callback
    }

    fun addItem(item: BreadcrumbItem) {
        crumbs.add(item)
        refresh()
    }

    /** Removes the crumb at position and every crumb after it. */
    fun removeItemAfter(position: Int) {
        // Removes from the end until size equals position. With 5 crumbs and position 2, indices 0
        // and 1 remain; a position at or past size removes nothing.
        while (crumbs.size > position) crumbs.removeAt(crumbs.size - 1)
        refresh()
    }

    private fun refresh() {
        // Every TextView is recreated, so each click lambda holds the index from this rebuild.
        row.removeAllViews()
        crumbs.forEachIndexed { index, item ->
            val last = index == crumbs.size - 1
            val text = TextView(context)
            text.text = if (last) item.title else item.title + "  >  "
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
            text.setTextColor(ContextCompat.getColor(context, if (last) R.color.app_color_black else R.color.app_color_blue))
            // These padding values are raw pixels, not dp.
            text.setPadding(8, 16, 8, 16)
            // With no callback set, taps do nothing.
            text.setOnClickListener { callback?.onItemClick(this, index) }
            row.addView(text)
        }
        // Posted so the scroll runs after the new row is laid out; before layout it would use the
        // old width.
        post { fullScroll(View.FOCUS_RIGHT) }
    }
}
