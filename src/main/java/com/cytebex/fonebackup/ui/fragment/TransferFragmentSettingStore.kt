package com.cytebex.fonebackup.ui.fragment

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

import kotlin.jvm.functions.Function0

/**
 * View models come from the activity's store, so they outlive this fragment.
 */
class TransferFragmentSettingStore(private val activity: ComponentActivity) : Function0<ViewModelStore> {
    override fun invoke(): ViewModelStore = activity.viewModelStore
}
