/*
 * Wraps an activity as a zero-argument function that returns its ViewModelStore, read fresh on
 * each call.
 */
package com.cytebex.fonebackup.ui.fragment

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

class ActivityViewModelStore(private val activity: ComponentActivity) : Function0<ViewModelStore> {
    override fun invoke(): ViewModelStore = activity.viewModelStore
}
