/*
 * Wraps an activity as a zero-argument function that returns its default ViewModel factory on each
 * call.
 */
package com.cytebex.fonebackup.ui.fragment

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

class ActivityViewModelFactory(private val activity: ComponentActivity) : Function0<ViewModelProvider.Factory> {
    override fun invoke(): ViewModelProvider.Factory = activity.defaultViewModelProviderFactory
}
