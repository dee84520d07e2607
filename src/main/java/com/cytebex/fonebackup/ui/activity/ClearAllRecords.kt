/*
 * Wipes both kinds of stored history through the record DAO block and resets the history screen to
 * its empty state, then returns a success result.
 */
package com.cytebex.fonebackup.ui.activity

import android.view.View
import com.cytebex.fonebackup.R
import com.cytebex.fonebackup.model.DataWrap
import com.yanzhenjie.recyclerview.SwipeRecyclerView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

// Deletes all stored task records and records, then shows the empty view.
suspend fun HistoryActivity.clearAllRecords(): DataWrap<String> {
    return database.recordDao(context) {
        val normalList = taskRecord()
        val backupList = records()
        clearTaskRecord(normalList)
        clearRecord(backupList)
        // Adapter and view calls must run on the main thread. The launch is not awaited, so the
        // success result can be returned before the views have changed.
        GlobalScope.launch(Dispatchers.Main) {
            adapter.clear()
            findViewById<SwipeRecyclerView>(R.id.rv_history).visibility = View.GONE
            findViewById<View>(R.id.include_empty).visibility = View.VISIBLE
        }
        DataWrap.success("")
    }
}
