package com.cytebex.fonebackup.ui.fragment

import cn.simonlee.widget.badgeview.BadgeView
import com.cytebex.fonebackup.R
import com.cytebex.fonebackup.model.TaskRecord
import kotlin.jvm.internal.Ref

internal suspend fun TransferFragment.updateWaitBadge(waitTask: Ref.ObjectRef<TaskRecord>) {
    showTransfer()
    // The badge caps at "99+": a count of 99 shows "99", while 100 or more shows "99+".
    if (waitTask.element.count >= 100) (view?.findViewById<BadgeView>(R.id.badge_view) as BadgeView).badge.setBadgeText("99+") else (view?.findViewById<BadgeView>(R.id.badge_view) as BadgeView).badge.setBadgeText(waitTask.element.count.toString())
}
