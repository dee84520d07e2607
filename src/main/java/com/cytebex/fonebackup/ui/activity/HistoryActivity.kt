/*
 * Lists one row per peer device from the stored task records, and lets the user delete one
 * device's records or all of them. Each onResume reloads the rows on a background coroutine and
 * hands them to RecordListHandler on the main thread. A swipe menu item gathers that device's
 * records and asks for confirmation with ClearHistoryDialog. The title button starts
 * RecordQueryRunner.
 */
package com.cytebex.fonebackup.ui.activity

import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.cytebex.fonebackup.R
import com.cytebex.fonebackup.adapter.DeviceRecordAdapter
import com.cytebex.fonebackup.base.BaseActivity
import com.cytebex.fonebackup.model.DataWrap
import com.cytebex.fonebackup.model.TaskRecord
import com.cytebex.fonebackup.repository.DataBaseDataSource
import com.cytebex.fonebackup.view.ClearHistoryDialog
import com.cytebex.fonebackup.viewmodel.TransferViewModel
import com.jeremyliao.liveeventbus.LiveEventBus
import com.yanzhenjie.recyclerview.SwipeMenuCreator
import com.yanzhenjie.recyclerview.SwipeMenuItem
import com.yanzhenjie.recyclerview.SwipeRecyclerView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.jvm.internal.Ref

// Transfer history: one row per peer device; swipe deletes a device's records, the title button clears all.
class HistoryActivity : BaseActivity() {
    val database: DataBaseDataSource by lazy(DatabaseFactory)
    val viewModel: TransferViewModel by lazy { ViewModelProvider(this).get(TransferViewModel::class.java) }
    // The rows shown; kept in the view model so deleteDeviceRecord and deviceRecord see the same list.
    val list: MutableList<TaskRecord> get() = viewModel.deviceRecord
    lateinit var adapter: DeviceRecordAdapter
    var uuid: String? = null
    var mButtonClicked = false
    val mHandler = Handler(Looper.getMainLooper())
    val CLICK_DELAY_TIME: Long = 2000

    override fun initLayout(): Int = R.layout.activity_history

    override fun initData() {
        val rv = findViewById<SwipeRecyclerView>(R.id.rv_history)
        rv.layoutManager = LinearLayoutManager(context)
        // Each row gets one red item, 230 wide and full row height, labelled RecordNodePageClear.
        rv.setSwipeMenuCreator(SwipeMenuCreator { _, rightMenu, _ ->
            rightMenu.addMenuItem(SwipeMenuItem(context).setBackground(R.color.app_color_red)
                .setText(resources.getString(R.string.RecordNodePageClear)).setTextColor(Color.WHITE)
                .setWidth(230).setHeight(ViewGroup.LayoutParams.MATCH_PARENT))
        })
        rv.setOnItemMenuClickListener { menuBridge, position ->
            menuBridge.closeMenu()
            deleteDevice(position)
        }
        adapter = DeviceRecordAdapter(this, rv, TaskRecordHandler(this))
        rv.adapter = adapter
        // The transferring device's row follows the progress of the running task.
        LiveEventBus.get("currentProgress", Int::class.java).observe(this) {
            // Progress for a device with no row is ignored, since indexOfFirst then returns -1.
            val pos = list.indexOfFirst { record -> record.deviceUuid == uuid }
            if (pos >= 0) adapter.update(pos, it)
        }
    }

    override fun initView() {
        findViewById<View>(R.id.rl_back).setOnClickListener { finish() }
        val clear = findViewById<TextView>(R.id.tv_clear_history)
        // Runs on GlobalScope, so it is not cancelled when this screen is destroyed.
        clear.setOnClickListener { GlobalScope.launch { RecordQueryRunner(this@HistoryActivity, resources).run() } }
        // Enabled by RecordListHandler once records exist.
        clear.isClickable = false
    }

    override fun onResume() {
        super.onResume()
        GlobalScope.launch {
            // Runs before the device query in the same coroutine, so it has finished before the
            // rows are read; its result is discarded.
            database.recordDao(context) { FindUuidRunner(this@HistoryActivity).run(this) }
            val devices = database.recordDao(context) {
                // Keeps the newest record per device: sorting by date descending puts each
                // device's latest record first, and distinctBy keeps the first per deviceUuid.
                // Example: A at 5, B at 3, A at 2 gives A at 5, B at 3.
                DataWrap.success(ArrayList(taskRecord().sortedByDescending { it.date }.distinctBy { it.deviceUuid }))
            }
            withContext(Dispatchers.Main) { RecordListHandler(this@HistoryActivity)(devices) }
        }
    }

    private fun deleteDevice(position: Int) {
        // The uuid is read on the main thread before the coroutine starts, so it names the row
        // that was swiped.
        val deviceUuid = list[position].deviceUuid
        // Holder that lets the database lambda hand its filtered list to the dialog callback; it
        // starts empty.
        val tasks = Ref.ObjectRef<List<TaskRecord>>().apply { element = emptyList() }
        GlobalScope.launch {
            database.recordDao(context) {
                tasks.element = taskRecord().filter { it.deviceUuid == deviceUuid }
                DataWrap.success("")
            }
            withContext(Dispatchers.Main) {
                // The dialog is shown only after the query finishes, so RecordClearCallback
                // receives the filled list and the row position.
                ClearHistoryDialog(this@HistoryActivity, resources.getString(R.string.DeleteAlertMessage), RecordClearCallback(this@HistoryActivity, tasks, position)).showPopupWindow()
            }
        }
    }

    override fun onClick(v: View?) {
    }
}
