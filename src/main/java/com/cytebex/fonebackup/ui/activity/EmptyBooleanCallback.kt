package com.cytebex.fonebackup.ui.activity

/**
 * No-op handler for callers that must pass a (Boolean) -> Unit.
 */
private object EmptyBooleanCallback : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
    }
}
