/*
 * Callback that refreshes the history screen from a loaded list of task records. It copies the
 * records into the activity's list, refills the adapter from that list, then switches between the
 * list and the empty view.
 */
package com.cytebex.fonebackup.ui.activity

import android.view.View
import android.widget.TextView
import com.cytebex.fonebackup.R
import com.cytebex.fonebackup.model.DataWrap
import com.cytebex.fonebackup.model.TaskRecord
import com.cytebex.fonebackup.utils.LogUtil
import com.yanzhenjie.recyclerview.SwipeRecyclerView

class RecordListHandler(private val activity: HistoryActivity) : (DataWrap<ArrayList<TaskRecord>>) -> Unit {
    override fun invoke(it: DataWrap<ArrayList<TaskRecord>>) {
        // If data is null, the function returns and the list, the adapter and the views keep the
        // previous state.
        val data = it.data ?: return
        // Clearing before copying makes each call replace the contents rather than append to them,
        // so a repeated load shows no duplicates.
        activity.list.clear()
        data.forEach(activity.list::add)
        activity.adapter.clear()
        activity.adapter.add(activity.list)
        LogUtil.e("list.size" + activity.list.size)
        if (activity.list.size == 0) {
            activity.findViewById<SwipeRecyclerView>(R.id.rv_history).visibility = View.GONE
            activity.findViewById<View>(R.id.include_empty).visibility = View.VISIBLE
        } else {
            activity.findViewById<SwipeRecyclerView>(R.id.rv_history).visibility = View.VISIBLE
            activity.findViewById<View>(R.id.include_empty).visibility = View.GONE
            // The clear-history button is only enabled here. The empty branch does not disable it,
            // so it keeps whatever state it had before.
            activity.findViewById<TextView>(R.id.tv_clear_history).isClickable = true
            activity.findViewById<TextView>(R.id.tv_clear_history).setTextColor(activity.resources.getColor(R.color.send_bg))
        }
    }
}
