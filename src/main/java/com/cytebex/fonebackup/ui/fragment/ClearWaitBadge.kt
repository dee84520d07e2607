package com.cytebex.fonebackup.ui.fragment

import cn.simonlee.widget.badgeview.BadgeView
import com.cytebex.fonebackup.R

/**
 * Call only while the fragment's view exists; otherwise the cast throws.
 */
internal suspend fun TransferFragment.clearWaitBadge() {
    showTransfer(false)
    (view?.findViewById<BadgeView>(R.id.badge_view) as BadgeView).badge.setBadgeText(null)
}
