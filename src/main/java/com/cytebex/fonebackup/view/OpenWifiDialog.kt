package com.cytebex.fonebackup.view

import android.content.Context
import com.cytebex.fonebackup.R

/** Asks to turn Wi-Fi on; true means open the Wi-Fi settings. */
class OpenWifiDialog(context: Context, action: (Boolean) -> Unit) :
    ConfirmDialog(context, null, context.getString(R.string.OpenWifiMessage), action)
