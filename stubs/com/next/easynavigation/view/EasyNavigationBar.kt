// Stands in for EasyNavigation's EasyNavigationBar (com.next.easynavigation): a bottom tab row bound to a ViewPager.
package com.next.easynavigation.view

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager

class EasyNavigationBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    interface OnTabClickListener {
        fun onTabSelectEvent(view: View, position: Int): Boolean
        fun onTabReSelectEvent(view: View, position: Int): Boolean
    }

    private var titles: Array<String> = emptyArray()
    private var normalIcons = IntArray(0)
    private var selectIcons = IntArray(0)
    private var iconSize = 20f
    private var navHeight = 60
    private var textSize = 12
    private var scaleType = ImageView.ScaleType.CENTER_INSIDE
    private var normalColor = 0xFF666666.toInt()
    private var selectColor = 0xFF333333.toInt()
    private var viewPager: ViewPager? = null
    private var listener: OnTabClickListener? = null
    private var current = 0

    init {
        orientation = HORIZONTAL
    }

    fun titleItems(items: Array<String>) = apply { titles = items }
    fun normalIconItems(items: IntArray) = apply { normalIcons = items }
    fun selectIconItems(items: IntArray) = apply { selectIcons = items }
    fun iconSize(size: Float) = apply { iconSize = size }
    fun navigationHeight(height: Int) = apply { navHeight = height }
    fun tabTextSize(size: Int) = apply { textSize = size }
    fun scaleType(type: ImageView.ScaleType) = apply { scaleType = type }
    fun normalTextColor(color: Int) = apply { normalColor = color }
    fun selectTextColor(color: Int) = apply { selectColor = color }

    fun setOnTabClickListener(l: OnTabClickListener) {
        listener = l
    }

    fun setupWithViewPager(pager: ViewPager) {
        viewPager = pager
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) = select(position)
        })
    }

    fun build() {
        removeAllViews()
        val icon = dp(iconSize)
        for (i in titles.indices) {
            val tab = LinearLayout(context)
            tab.orientation = VERTICAL
            tab.gravity = Gravity.CENTER
            val iv = ImageView(context)
            iv.scaleType = scaleType
            tab.addView(iv, LayoutParams(icon, icon))
            val tv = TextView(context)
            tv.text = titles[i]
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize.toFloat())
            tab.addView(tv, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
            tab.setOnClickListener { onTabClick(it, i) }
            addView(tab, LayoutParams(0, dp(navHeight.toFloat()), 1f))
        }
        select(viewPager?.currentItem ?: 0)
    }

    private fun onTabClick(view: View, position: Int) {
        if (position == current) {
            listener?.onTabReSelectEvent(view, position)
            return
        }
        if (listener?.onTabSelectEvent(view, position) == true) return
        viewPager?.setCurrentItem(position, false)
        select(position)
    }

    private fun select(position: Int) {
        current = position
        for (i in 0 until childCount) {
            val tab = getChildAt(i) as LinearLayout
            val icons = if (i == position) selectIcons else normalIcons
            if (i < icons.size) (tab.getChildAt(0) as ImageView).setImageResource(icons[i])
            (tab.getChildAt(1) as TextView).setTextColor(if (i == position) selectColor else normalColor)
            tab.isSelected = i == position
        }
    }

    private fun dp(v: Float): Int = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, resources.displayMetrics).toInt()
}
