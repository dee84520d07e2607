/*
 * Lists TaskRecords as device rows, each titled with the device name between two string resources
 * and carrying a progress bar, and a row click passes the record to action. update() stores one
 * position and value and rebinds that row. updateView() sets the bar on a row that is currently
 * laid out without storing anything, so a later rebind of that row shows the stored value instead.
 */
package com.cytebex.fonebackup.adapter

import android.content.Context
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cytebex.fonebackup.R
import com.cytebex.fonebackup.model.TaskRecord

class DeviceRecordAdapter(val context: Context, val recyclerView: RecyclerView,  val action: (TaskRecord) -> Unit) : AppListAdapter<TaskRecord>(R.layout.rv_history_title_item) {
    private var progressDevice:ProgressBar?=null
    private var pos:Int=0
    private var progress:Int=0
    override fun onBindViewHolder(holder: AppViewHolder, position: Int, taskRecord: TaskRecord) {
        val tv = holder.view<TextView>(R.id.tv_transfer_title)
      var res= context.getResources()
        progressDevice=holder.view<ProgressBar?>(R.id.progress_device)
        tv.setText(res.getString(R.string.RecordConjAnd)+" "+taskRecord.deviceName+" "+ res.getString(R.string.RecordCellAppend))
        // Only the item last passed to update() shows the stored progress; any other row, also
        // on a recycled holder, shows none.
        if(pos==position) {
            progressDevice?.setProgress((progress))
        } else {
            progressDevice?.setProgress(0)
        }
        holder.itemView.setOnClickListener {
            action.invoke(taskRecord)
        }
    }
    fun update(position: Int,progress: Int){
        pos=position
        this.progress=progress
        notifyItemChanged(position)
    }
    fun updateView(position: Int,progress: Int) {
        // findViewHolderForAdapterPosition returns null when no holder is laid out at that
        // position, and then nothing is changed.
        var holder:  AppViewHolder? = recyclerView.findViewHolderForAdapterPosition(position) as AppViewHolder?
        if (holder != null) {
            var pro=holder.view<ProgressBar>(R.id.progress_device)
            pro.setProgress(progress)
        }
    }
}
