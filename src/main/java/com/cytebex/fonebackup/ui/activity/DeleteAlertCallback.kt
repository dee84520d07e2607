/*
 * Handles a Boolean dialog result: true starts DeleteConfirmRunner for the activity in a
 * GlobalScope coroutine, while false does nothing.
 */
package com.cytebex.fonebackup.ui.activity

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async

class DeleteAlertCallback(
    private val activity: HistoryActivity
) : (Boolean) -> Unit {
    override fun invoke(it: Boolean) {
        if (it) {
            GlobalScope.async {
                DeleteConfirmRunner(activity).run()
            }
        }
    }
}
