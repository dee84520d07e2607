package com.cytebex.fonebackup.ui.fragment

import cn.simonlee.widget.badgeview.BadgeView
import com.cytebex.fonebackup.R
import com.cytebex.fonebackup.model.TaskRecord
import kotlin.jvm.internal.Ref

suspend fun TransferFragment.updateWaitBadge(waitTask: Ref.ObjectRef<TaskRecord>) {
    showTransfer()
    // Counts of 100 or more show "99+" instead of the exact number.
    if(waitTask.element.count >= 100){
        this.requireView().findViewById<BadgeView>(R.id.badge_view).badge.setBadgeText("99+")
    }else{
        this.requireView().findViewById<BadgeView>(R.id.badge_view).badge.setBadgeText(waitTask.element.count.toString())
    }
}
