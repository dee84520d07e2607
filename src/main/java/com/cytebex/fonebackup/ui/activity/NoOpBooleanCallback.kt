package com.cytebex.fonebackup.ui.activity

/**
 * Accepts a Boolean result and ignores it, for callers needing a callback.
 */
private object NoOpBooleanCallback : (Boolean) -> Unit {
    override fun invoke(it: Boolean) = Unit
}
