/*
 * Shows the fragment's transfer view, then sets the badge text to the waiting task's count.
 */
package com.cytebex.fonebackup.ui.fragment

import cn.simonlee.widget.badgeview.BadgeView
import com.cytebex.fonebackup.R
import com.cytebex.fonebackup.model.TaskRecord

internal class BadgeCountUpdate(
    private val fragment: TransferFragment,
    private val waitTask: TaskRecord,
) {
    fun run() {
        fragment.showTransfer()
        val badgeView =
            fragment.requireView().findViewById<BadgeView>(R.id.badge_view).badge
        // The cap starts at 100, so a count of 100 shows "99+" and 99 shows "99".
        if (waitTask.count >= 100) {
            badgeView.setBadgeText("99+")
        } else {
            badgeView.setBadgeText(waitTask.count.toString())
        }
    }
}
