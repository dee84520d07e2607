package com.cytebex.fonebackup.view

import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.Window
import android.widget.TextView
import com.cytebex.fonebackup.R

/**
 * The popup shared by the app's dialogs: an optional title, a message, Cancel and OK. OK hands
 * onConfirm() to action, Cancel hands false.
 */
open class ConfirmDialog(
    context: Context,
    title: CharSequence?,
    message: CharSequence?,
    protected val action: (Boolean) -> Unit
) : Dialog(context) {
    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_confirm)
        showText(R.id.tv_dialog_title, title)
        showText(R.id.tv_dialog_message, message)
        findViewById<View>(R.id.tv_dialog_cancel).setOnClickListener {
            dismiss()
            onCancelClick()
        }
        findViewById<View>(R.id.tv_dialog_ok).setOnClickListener {
            dismiss()
            action(onConfirm())
        }
    }

    private fun showText(id: Int, text: CharSequence?) {
        val view = findViewById<TextView>(id)
        view.text = text
        view.visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    protected open fun onConfirm(): Boolean = true

    protected open fun onCancelClick() = action(false)

    protected fun hideCancel() {
        findViewById<View>(R.id.tv_dialog_cancel).visibility = View.GONE
    }

    /** Whether a touch outside the popup closes it (without calling action). */
    fun setOutSideDismiss(outSideDismiss: Boolean): ConfirmDialog {
        setCanceledOnTouchOutside(outSideDismiss)
        return this
    }

    fun showPopupWindow() = show()
}
