/*
 * A confirm dialog with no title that shows the given message. OK passes true, Cancel passes
 * false.
 */
package com.cytebex.fonebackup.view

import android.content.Context

class ClearHistoryDialog(context: Context, message: String, action: (Boolean) -> Unit) :
    ConfirmDialog(context, null, message, action)
