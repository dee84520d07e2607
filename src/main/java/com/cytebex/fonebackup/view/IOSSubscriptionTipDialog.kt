package com.cytebex.fonebackup.view

import android.content.Context
import com.cytebex.fonebackup.R

/** Tells that an App Store subscription is cancelled on the Apple device; OK only. */
class IOSSubscriptionTipDialog(context: Context, action: (Boolean) -> Unit) :
    ConfirmDialog(context, null, context.getString(R.string.IOSSubscriptionTipMessage), action) {
    init {
        hideCancel()
    }
}
