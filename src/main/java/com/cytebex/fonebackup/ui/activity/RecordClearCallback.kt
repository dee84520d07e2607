/*
 * When invoked with true, clears each task record held in the shared reference through the
 * activity's record DAO on a background coroutine. It then removes the device entry at the given
 * position from both the view model and the adapter, and shows the empty view once no device
 * records remain.
 */
package com.cytebex.fonebackup.ui.activity

import android.view.View
import com.cytebex.fonebackup.R
import com.cytebex.fonebackup.model.TaskRecord
import com.cytebex.fonebackup.utils.LogUtil
import com.yanzhenjie.recyclerview.SwipeRecyclerView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref
import com.cytebex.fonebackup.model.DataWrap

class RecordClearCallback(
    private val activity: HistoryActivity,
    private val taskRecord: Ref.ObjectRef<List<TaskRecord>>,
    private val position: Int
) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        // A false value leaves the records and the list unchanged.
        if(!value) return
        GlobalScope.async {
            activity.database.recordDao(activity.context){
                this.also {
                    LogUtil.e("taskRecord" + taskRecord.element + "list[position].uuid===" + activity.list[position].deviceUuid)
                    for (i in taskRecord.element) {
                        it.clearOneTaskRecord(i)
                    }

                    // The view model, adapter and views are touched on the main dispatcher because
                    // this block runs on a background coroutine.
                    GlobalScope.launch(Dispatchers.Main) {
                        activity.viewModel.deleteDeviceRecord(position)
                        activity.adapter.delete(position)
                        if(activity.viewModel.deviceRecord.isEmpty()) {
                            activity.findViewById<SwipeRecyclerView>(R.id.rv_history).visibility =
                                View.GONE
                            activity.findViewById<View>(R.id.include_empty).visibility =
                                View.VISIBLE
                        }
                    }

                    // Success is returned once the clears have run; the UI update above is
                    // launched but not awaited.
                    return@recordDao DataWrap.success("")
                }
            }
        }
    }

}
