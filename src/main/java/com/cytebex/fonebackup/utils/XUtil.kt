package com.cytebex.fonebackup.utils

import android.app.Application
import android.content.Context

/**
 * Keeps the application for the helpers that need a Context (SpUtil).
 */
object XUtil {
    lateinit var app: Application
        private set

    @JvmStatic
    fun initialize(app: Application) {
        this.app = app
    }

    @JvmStatic
    fun getContext(): Context = app
}
