package com.cytebex.fonebackup.view

import android.content.Context

/** A question about sending, receiving or connecting: title, optional message, Cancel and OK. */
class SendDialog(context: Context, title: String, msg: String, action: (Boolean) -> Unit) :
    ConfirmDialog(context, title, msg, action)
