package com.cytebex.fonebackup.ui.fragment

import kotlin.Unit
import kotlin.jvm.functions.Function1

class TransferFragmentSetting8(private val fragment: TransferFragment) : Function1<Boolean, Unit> {
    override fun invoke(it: Boolean) {
        fragment.vipSendLimit()
        // The Boolean is ignored; !! throws if no popup window is set.
        fragment.selectedPopupWindow!!.dismiss()
    }
}
