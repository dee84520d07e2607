/*
 * A coroutine scope for services: close cancels its job and every child; of() pairs a
 * SupervisorJob with Dispatchers.Main.immediate.
 */
package com.cytebex.fonebackup.service

import java.io.Closeable
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel

/**
 * 供Service使用的协程作用域，close时取消其中的所有协程
 */
class ServiceScope(
    override val coroutineContext: CoroutineContext
) : Closeable, CoroutineScope {
    override fun close() {
        coroutineContext.cancel()
    }

    companion object {
        /**
         * With SupervisorJob, one child's failure leaves its sibling coroutines running.
         */
        fun of(): ServiceScope = ServiceScope(SupervisorJob() + Dispatchers.Main.immediate)
    }
}
