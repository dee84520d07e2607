package com.cytebex.fonebackup.ui.fragment

import cn.simonlee.widget.badgeview.BadgeView

import com.cytebex.fonebackup.R
import com.cytebex.fonebackup.model.TaskRecord

/**
 * requireView throws IllegalStateException once the fragment's view is destroyed, so call only
 * while the view exists.
 */
private suspend fun TransferFragment.updateTransferBadge(task: TaskRecord) {
    showTransfer()
    // Counts of 100 or more are shown as "99+"
    if (task.count >= 100) {
        requireView().findViewById<BadgeView>(R.id.badge_view).badge.badgeText = ("99+")
    } else {
        requireView().findViewById<BadgeView>(R.id.badge_view).badge.badgeText = (task.count.toString())
    }
}
