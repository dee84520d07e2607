/*
 * Copies the device UUID of the first record in state 3 onto the activity; if no record matches,
 * the activity's uuid is left unchanged.
 */
package com.cytebex.fonebackup.ui.activity

import com.cytebex.fonebackup.db.RecordDao
import com.cytebex.fonebackup.model.DataWrap
import com.cytebex.fonebackup.utils.LogUtil

class FindUuidRunner(
    private val activity: HistoryActivity
) {
    suspend fun run(dao: RecordDao): DataWrap<String> {
        val record = dao.taskRecord().firstOrNull { it.state == 3 }
        if (record !== null) {
            activity.uuid = record.deviceUuid
            LogUtil.e("uuid" + activity.uuid)
        }
        // The result is always an empty success, whether or not a record matched.
        return DataWrap.success("")
    }
}
