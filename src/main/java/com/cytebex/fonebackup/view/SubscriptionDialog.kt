package com.cytebex.fonebackup.view

import android.content.Context
import com.cytebex.fonebackup.R

/** Asks whether to cancel the auto-renewing subscription. */
class SubscriptionDialog(context: Context, action: (isOk: Boolean) -> Unit) :
    ConfirmDialog(context, null, context.getString(R.string.SubscriptionCancelMessage), action)
