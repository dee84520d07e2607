/*
 * A Boolean callback that ignores its argument and does nothing.
 */
package com.cytebex.fonebackup.ui.activity

object RunningDeleteCallback : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
    }
}
