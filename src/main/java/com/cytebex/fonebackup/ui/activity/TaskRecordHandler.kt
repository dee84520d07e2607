/*
 * Item-click callback that opens the detail screen for a task record's device, then ignores
 * further clicks for a short delay.
 */
package com.cytebex.fonebackup.ui.activity

import android.content.Intent
import com.cytebex.fonebackup.model.TaskRecord

class TaskRecordHandler(private val activity: HistoryActivity) : (TaskRecord) -> Unit {
    override fun invoke(it: TaskRecord) {
        // While the flag is set, taps are dropped, so repeated taps within CLICK_DELAY_TIME do not
        // open another detail screen.
        if (activity.mButtonClicked) {
            return
        }
        val intent = Intent(activity, HistoryDetailActivity::class.java)
        intent.putExtra("deviceName", it.deviceName)
        intent.putExtra("uuId", it.deviceUuid)
        activity.startActivity(intent)
        activity.mButtonClicked = true
        activity.mHandler.postDelayed({ activity.mButtonClicked = false }, activity.CLICK_DELAY_TIME)
    }
}
