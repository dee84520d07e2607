/*
 * Gives a background Service a lifecycle and a ViewModelStore, so LiveData can be observed and
 * view models held outside any screen.
 */
package com.cytebex.fonebackup.base

import android.app.Service
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

/**
 * A Service that owns view models and a lifecycle, started in onCreate and destroyed in onDestroy.
 */
abstract class AppService : Service(), LifecycleOwner, ViewModelStoreOwner {
    private val registry = LifecycleRegistry(this)
    private val store = ViewModelStore()

    override fun getLifecycle(): Lifecycle = registry

    override fun getViewModelStore(): ViewModelStore = store

    override fun onCreate() {
        super.onCreate()
        // Observers added to this owner become active from this point on.
        registry.currentState = Lifecycle.State.STARTED
    }

    override fun onDestroy() {
        // Marking the lifecycle DESTROYED before clearing the store removes LiveData observers
        // first; the view models then get onCleared.
        registry.currentState = Lifecycle.State.DESTROYED
        store.clear()
        super.onDestroy()
    }
}
