/*
 * Draws a round checkable view and holds its checked state. setChecked is the one place the state
 * changes: it redraws and notifies the listener, and toggle and the default click both go through
 * it.
 */
package com.cytebex.fonebackup.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import android.widget.Checkable
import androidx.core.content.ContextCompat
import com.cytebex.fonebackup.R

/**
 * A round check box: a grey ring when unchecked, a filled circle with a tick when checked.
 * A tap toggles it unless the owner replaces the click listener.
 */
class SmoothCheckBox @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    View(context, attrs, defStyleAttr), Checkable {

    /**
     * As a fun interface, a listener can be passed as a Kotlin lambda.
     */
    fun interface OnCheckedChangeListener {
        fun onCheckedChanged(checkBox: SmoothCheckBox, isChecked: Boolean)
    }

    private var checked = false
    private var listener: OnCheckedChangeListener? = null
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val tick = Path()
    /**
     * The 22 dp default size is converted to px, e.g. 66 px at density 3. resolveSize keeps it
     * unless the parent sets an exact size or a smaller limit.
     */
    private val size = (22 * resources.displayMetrics.density).toInt()

    init {
        setOnClickListener { toggle() }
    }

    fun setOnCheckedChangeListener(l: OnCheckedChangeListener?) {
        listener = l
    }

    override fun isChecked(): Boolean = checked

    override fun setChecked(checked: Boolean) {
        // Returning when nothing changes means the listener hears only real changes, and a
        // same-value setChecked called from the listener does not loop.
        if (this.checked == checked) return
        this.checked = checked
        invalidate()
        listener?.onCheckedChanged(this, checked)
    }

    override fun toggle() {
        setChecked(!checked)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        // The radius comes from the shorter side, and the stroke is a sixth of it: a 66 px view
        // gives r 33 and stroke 5.5.
        val r = minOf(width, height) / 2f
        val stroke = r / 6
        paint.strokeWidth = stroke
        if (checked) {
            paint.style = Paint.Style.FILL
            paint.color = ContextCompat.getColor(context, R.color.app_color_blue)
            canvas.drawCircle(width / 2f, height / 2f, r, paint)
            paint.style = Paint.Style.STROKE
            paint.color = Color.WHITE
            paint.strokeCap = Paint.Cap.ROUND
            tick.reset()
            // The tick's points are offsets from the centre scaled by r, so the tick grows with
            // the view.
            tick.moveTo(width / 2f - r * 0.45f, height / 2f)
            tick.lineTo(width / 2f - r * 0.1f, height / 2f + r * 0.35f)
            tick.lineTo(width / 2f + r * 0.45f, height / 2f - r * 0.3f)
            canvas.drawPath(tick, paint)
        } else {
            paint.style = Paint.Style.STROKE
            paint.color = ContextCompat.getColor(context, R.color.app_color_grey)
            // The ring's radius shrinks by half the stroke so the whole stroke stays inside the
            // view.
            canvas.drawCircle(width / 2f, height / 2f, r - stroke / 2, paint)
        }
    }
}
