package com.cytebex.fonebackup.utils

import android.app.AlertDialog
import android.content.Context
import android.widget.Toast
import androidx.annotation.StringRes

/**
 * Builds an AlertDialog with block and shows it.
 */
fun Context.dialog(block: AlertDialog.Builder.() -> Unit): AlertDialog = AlertDialog.Builder(this).apply(block).show()

fun Context.errorToast(@StringRes res: Int) = Toast.makeText(this, res, Toast.LENGTH_SHORT).show()
