package com.cytebex.fonebackup.ui.fragment

import cn.simonlee.widget.badgeview.BadgeView
import com.cytebex.fonebackup.R

/**
 * Call only while the fragment's view exists; otherwise requireView throws.
 */
internal class ClearWaitBadge(private val fragment: TransferFragment) {
    fun run() {
        fragment.showTransfer(false)
        // Null badge text clears the count.
        fragment.requireView().findViewById<BadgeView>(R.id.badge_view)
            .badge.setBadgeText(null)
    }
}
