package com.cytebex.fonebackup.view

import android.content.Context
import android.view.View
import android.widget.EditText
import com.cytebex.fonebackup.R
import java.io.File

/** Asks for a folder name and creates that folder in dirPath; action gets whether it was created. */
class RenameDialog(context: Context, private val dirPath: String, action: (Boolean) -> Unit) :
    ConfirmDialog(context, context.getString(R.string.FileExpressNewFolder), null, action) {
    private val input = findViewById<EditText>(R.id.et_dialog_input).apply { visibility = View.VISIBLE }

    override fun onConfirm(): Boolean {
        val name = input.text.toString().trim()
        return name.isNotEmpty() && File(dirPath, name).mkdirs()
    }

    override fun onCancelClick() {}
}
