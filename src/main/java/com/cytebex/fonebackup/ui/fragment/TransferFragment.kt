package com.cytebex.fonebackup.ui.fragment

import android.app.Service
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.graphics.Color
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.text.format.Formatter
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import cn.simonlee.widget.badgeview.BadgeView
import com.cytebex.fonebackup.R
import com.cytebex.fonebackup.base.AppFragment
import com.cytebex.fonebackup.common.GlobalConstant
import com.cytebex.fonebackup.io.state.State
import com.cytebex.fonebackup.model.AMCommandType
import com.cytebex.fonebackup.model.DataWrap
import com.cytebex.fonebackup.model.Message
import com.cytebex.fonebackup.model.OperaReceiveEntity
import com.cytebex.fonebackup.model.ReceiveEntity
import com.cytebex.fonebackup.model.ReceiveResourcesEntity
import com.cytebex.fonebackup.model.Record
import com.cytebex.fonebackup.model.TaskRecord
import com.cytebex.fonebackup.p2p.P2PManager
import com.cytebex.fonebackup.repository.DataBaseDataSource
import com.cytebex.fonebackup.service.BinderImpl
import com.cytebex.fonebackup.service.FileService
import com.cytebex.fonebackup.service.MessageService
import com.cytebex.fonebackup.service.stopSending
import com.cytebex.fonebackup.ui.activity.HistoryActivity
import com.cytebex.fonebackup.utils.LogUtil
import com.cytebex.fonebackup.view.ConfirmDialog
import com.cytebex.fonebackup.view.SendDialog
import com.cytebex.fonebackup.viewmodel.HomeViewModel
import com.blankj.utilcode.util.DeviceUtils
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.jeremyliao.liveeventbus.LiveEventBus
import com.wang.avi.AVLoadingIndicatorView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import kotlin.jvm.internal.Ref

/** Binds cls; set gets the bound service (BinderImpl.mService), or null once it is gone. */
internal fun Context.bindTo(cls: Class<out Service>, set: (Service?) -> Unit): ServiceConnection = object : ServiceConnection {
    override fun onServiceConnected(name: ComponentName?, service: IBinder?) = set((service as? BinderImpl)?.mService)
    override fun onServiceDisconnected(name: ComponentName?) = set(null)
}.also { bindService(Intent(this, cls), it, Context.BIND_AUTO_CREATE) }

/**
 * The Transfer page: the File, Photo, Music, Video and Contact pickers plus the Send page, the send
 * bar, the incoming-task badge and the link to the history. Talks to the peer phone through
 * MessageService (JSON commands) and FileService (files), or the iOS services in iOS mode.
 */
class TransferFragment : AppFragment() {
    override fun getLayout(): Int = R.layout.fragment_transfer

    val database: DataBaseDataSource by lazy(DataBaseDataSourceFactory)
    val viewModels: HomeViewModel by lazy {
        ViewModelProvider(TransferFragmentSettingStore(requireActivity())(), TransferFragmentSettingFactory(requireActivity())())
            .get(HomeViewModel::class.java)
    }
    var mService: MessageService? = null
    var mFileService: FileService? = null
    /** The waiting dialog shown while the peer decides on our ask-for-send. */
    var dialog: SendDialog? = null
    var taskQueueList: List<TaskRecord> = emptyList()
    var firstFile = false
    var receiveResources: List<ReceiveResourcesEntity> = emptyList()
    /** Our ask-for-send waiting for the peer's reply. */
    var operaContactEntity: OperaReceiveEntity? = null
    var selectedPopupWindow: PopupWindow? = null
    var mButtonClicked = false
    val mHandler = Handler(Looper.getMainLooper())
    val CLICK_DELAY_TIME = 1000L
    var finish = false
    var currentFilePosition = 0
    var fileTotal = 0

    /** The peer's ask-for-send waiting for the user, and the dialog asking. */
    private var incoming: OperaReceiveEntity? = null
    private var receiveDialog: ConfirmDialog? = null
    private var peerName = ""
    private var peerUid: String? = null
    private val sendFragment = SendFragment()
    private val connections = ArrayList<ServiceConnection>()
    private val loadedKinds = HashSet<Int>()
    /** Progress and finished files; ConnectFragment also sets it on IOSFileService. */
    val fileListener: (State) -> Unit = { TransferServiceStateHandler(this)(it); sendFragment(it) }
    /** Commands from the peer; ConnectFragment also sets it on IOSMessageService. */
    val messageListener: (State) -> Unit = { state -> (state.data as? String)?.let { mHandler.post { onMessage(it) } } }

    override fun setting() {
        super.setting()
        val titles = intArrayOf(R.string.FileExpressFile, R.string.FileExpressPhoto, R.string.FileExpressMusic,
            R.string.FileExpressVideo, R.string.FileExpressContact, R.string.TransferSending)
        val pages = listOf(FileFragment(), PhotoFragment(), MusicFragment(), VideoFragment(), ContactFragment(), sendFragment)
        val pager = requireView().findViewById<ViewPager>(R.id.vp_transfer)
        pager.offscreenPageLimit = pages.size
        pager.adapter = object : FragmentPagerAdapter(childFragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getCount() = pages.size
            override fun getItem(position: Int) = pages[position]
            override fun getPageTitle(position: Int) = getString(titles[position])
        }
        requireView().findViewById<TabLayout>(R.id.tl_transfer).setupWithViewPager(pager)
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            // Photo, Music, Video and Contact (kinds 0-3) load when first shown; the load posts "fetch".
            override fun onPageSelected(position: Int) {
                if (position in 1..4 && loadedKinds.add(position - 1)) viewModels.updateLocations(this@TransferFragment, position - 1)
            }
        })
        requireView().findViewById<View>(R.id.tv_history).setOnClickListener {
            startActivity(Intent(activity, HistoryActivity::class.java))
        }
        requireView().findViewById<View>(R.id.badge_view).setOnClickListener { pager.currentItem = pages.size - 1 }
        requireView().findViewById<View>(R.id.fl_send).setOnClickListener { showSelectedPopup(it) }
        observe(viewModels.selectedLiveData) { list ->
            requireView().findViewById<TextView>(R.id.tv_send).text =
                getString(R.string.TransferSend) + if (list.isNullOrEmpty()) "" else " (" + list.size + ")"
        }
        // Once the link is open the peer learns this phone's name and id.
        observe(P2PManager.connectAndroidLiveData) { if (it == true) mService?.write(deviceJson()) }
        LiveEventBus.get("connectLiveData", Boolean::class.java).observe(viewLifecycleOwner) {
            if (it == true && !GlobalConstant.isIOSConnected) startAndroidServer()
        }
        // Task-row controls of this phone go to the peer; resumes also restart the file services.
        LiveEventBus.get("ioSState", Int::class.java).observe(viewLifecycleOwner) { writeCommand(it); applyControl(it) }
        LiveEventBus.get("controlState", Int::class.java).observe(viewLifecycleOwner) { applyControl(it) }
        LiveEventBus.get("successState", State::class.java).observe(viewLifecycleOwner) {
            currentFilePosition++
            if (!finish && fileTotal in 1..currentFilePosition) finishTasks()
        }
    }

    /** Shows or hides the incoming-task badge. */
    fun showTransfer(show: Boolean = true) {
        view?.findViewById<BadgeView>(R.id.badge_view)?.visibility = if (show) View.VISIBLE else View.GONE
    }

    /** Clears every selection of the picker pages, redraws the loaded pages and closes the send popup. */
    fun cancelSelected(viewModel: HomeViewModel) {
        viewModel.selectedRecords.toList().forEach { viewModel.toggleState(it) }
        viewModel.recordsPhotoType.forEach { it.state = 0 }
        loadedKinds.forEach { LiveEventBus.get("fetch", Int::class.java).post(it) }
        viewModel.pathRecordLiveData.value = viewModel.pathRecordLiveData.value
        selectedPopupWindow?.dismiss()
    }

    /** Sends the selection to the peer (no limit applies to free accounts). */
    fun vipSendLimit() {
        val vm = viewModels
        if (vm.selectedRecords.isEmpty()) return
        requireView().findViewById<AVLoadingIndicatorView>(R.id.avi_send).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.tv_send).visibility = View.GONE
        GlobalScope.async {
            val entity = vm.selectedTaskJson(context)
            if (entity != null) {
                operaContactEntity = entity
                val sendJson = Gson().toJson(entity)
                database.recordDao(context) {
                    taskQueueList = taskRecord()
                    sendFileWrite(this@TransferFragment, deviceJson(), sendJson, vm, this)
                }
            }
            withContext(Dispatchers.Main) { writeDeviceCommand(this@TransferFragment) }
        }
    }

    /** Closes the phone-to-phone services (flag "1": switching to iOS mode). */
    fun stopAndroidServer(flag: String) {
        LogUtil.e("stopAndroidServer flag=$flag")
        connections.forEach { activity?.unbindService(it) }
        connections.clear()
        activity?.stopService(Intent(activity, MessageService::class.java))
        activity?.stopService(Intent(activity, FileService::class.java))
        mService = null
        mFileService = null
    }

    private fun startAndroidServer() {
        if (connections.isNotEmpty()) return
        bind(MessageService::class.java) { mService = it as MessageService?; mService?.mMessageListener = messageListener }
        bind(FileService::class.java) { mFileService = it as FileService?; mFileService?.mFileChangeListener = fileListener }
    }

    private fun bind(cls: Class<out Service>, set: (Service?) -> Unit) {
        requireActivity().startService(Intent(activity, cls))
        connections.add(requireActivity().bindTo(cls, set))
    }

    private fun showSelectedPopup(anchor: View) {
        val records = viewModels.selectedRecords
        if (records.isEmpty()) {
            Toast.makeText(requireContext(), R.string.TransferSelectFirst, Toast.LENGTH_SHORT).show()
            return
        }
        val content = TextView(requireContext()).apply {
            text = getString(R.string.TransferSendSelected, records.size, Formatter.formatFileSize(context, records.sumOf { it.size }))
            gravity = Gravity.CENTER
            setPadding(32, 48, 32, 48)
            setBackgroundColor(Color.WHITE)
            setOnClickListener { TransferFragmentSetting9(this@TransferFragment)(true) }
        }
        selectedPopupWindow = PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        selectedPopupWindow!!.showAtLocation(anchor, Gravity.BOTTOM, 0, anchor.height)
    }

    /** This phone's name and id, sent to the peer before an ask-for-send and when the link opens. */
    private fun deviceJson() = JSONObject().put("deviceName", GlobalConstant.deviceName)
        .put("uid", DeviceUtils.getUniqueDeviceId()).toString()

    internal fun writeCommand(opcode: Int) {
        mService?.write("{\"opcode\":$opcode}")
        mParent?.mIOSMessageService?.write("{\"opcode\":$opcode}")
    }

    /** Resumes send the unfinished files again; pauses and stops end this phone's sending, stops end the task. */
    private fun applyControl(opcode: Int) {
        if (opcode == AMCommandType.AMCommandSendStopTask.value || opcode == AMCommandType.AMCommandReceiveStopTask.value) GlobalConstant.isTransferClearFile = false
        if (opcode == AMCommandType.AMCommandSendResumeTask.value || opcode == AMCommandType.AMCommandReceiveResumeTask.value) resumeFiles()
        if (listOf(AMCommandType.AMCommandSendPauseTask, AMCommandType.AMCommandReceivePauseTask, AMCommandType.AMCommandSendStopTask,
                AMCommandType.AMCommandReceiveStopTask).any { it.value == opcode }) stopSending()
    }

    private fun resumeFiles() {
        mFileService?.mFileChangeListener = fileListener
        mFileService?.onResumeTask()
        mParent?.mIOSFileService?.onResumeTask()
    }

    private fun onMessage(text: String) {
        LogUtil.e("收到对方的消息$text")
        val json = try { JSONObject(text) } catch (e: Exception) { return }
        if (!json.has("opcode")) {
            peerName = json.optString("deviceName")
            peerUid = json.optString("uid")
            return
        }
        when (json.optInt("opcode")) {
            AMCommandType.AMCommandAskForSend.value -> onAskForSend(Gson().fromJson(text, OperaReceiveEntity::class.java))
            AMCommandType.AMCommandRequestReplay.value -> onReplay(json.optJSONObject("operand")?.optBoolean("ok") == true)
            AMCommandType.AMCommandSendPauseTask.value, AMCommandType.AMCommandReceivePauseTask.value ->
                GlobalScope.async { PauseTaskRecords(this@TransferFragment)(this) }
            AMCommandType.AMCommandSendResumeTask.value, AMCommandType.AMCommandReceiveResumeTask.value ->
                GlobalScope.async { ResumeTaskRecords(this@TransferFragment)(this) }
            AMCommandType.AMCommandSendStopTask.value, AMCommandType.AMCommandReceiveStopTask.value -> onPeerStop()
        }
    }

    private fun newTask(from: Int, entity: ReceiveEntity) = TaskRecord(taskParentId = System.currentTimeMillis(), from = from,
        deviceName = peerName, deviceUuid = if (from == Message.OTHER) entity.uid else peerUid, count = entity.count, state = 3)

    private fun startProgress(entity: ReceiveEntity) {
        GlobalConstant.isTransferClearFile = true
        finish = false
        currentFilePosition = 0
        fileTotal = entity.count
        GlobalConstant.currentSize = entity.size
        GlobalConstant.processSize = entity.size
        GlobalConstant.oldProcess = 0
    }

    /** The peer offers files: show the count on the badge and ask the user. */
    private fun onAskForSend(entity: OperaReceiveEntity) {
        incoming = entity
        if (GlobalConstant.isIOSConnected) P2PManager.p2pIosInfoLiveData.value = entity
        BadgeCountUpdate(this, newTask(Message.OTHER, entity.operand)).run()
        receiveDialog = ConfirmDialog(requireContext(), getString(R.string.TransferReceiveAsk, peerName, entity.operand.count), "") { onAccept(it) }
        receiveDialog?.setCancelable(false)
        receiveDialog?.showPopupWindow()
    }

    /** The user's answer to the peer's offer: a yes is sent once the task is stored, then files come. */
    private fun onAccept(ok: Boolean) {
        val entity = incoming ?: return
        incoming = null
        if (!ok) {
            TransferFragmentTaskRecordReplay(this)(false)
            return ShowTransferAndClearBadge(this).run()
        }
        val task = Ref.ObjectRef<TaskRecord>().apply { element = newTask(Message.OTHER, entity.operand) }
        val paths = Ref.ObjectRef<List<ReceiveResourcesEntity>>().apply { element = entity.operand.resources }
        val waitTask = Ref.ObjectRef<TaskRecord>()
        GlobalScope.launch {
            loadTaskRecords(task, paths, waitTask)
            withContext(Dispatchers.Main) {
                TransferFragmentTaskRecordReplay(this@TransferFragment)(true)
                startProgress(entity.operand)
                if (waitTask.element != null) updateWaitBadge(waitTask)
                resumeFiles()
            }
        }
    }

    /** The peer's answer to our offer: on yes store the task with its files and start sending. */
    private fun onReplay(ok: Boolean) {
        dialog?.dismiss()
        val entity = operaContactEntity ?: return
        operaContactEntity = null
        if (!ok) return
        val records = viewModels.selectedRecords.map { Record(it.name, it.path, it.recordName, it.size, it.date, it.isDirectory) }
        startProgress(entity.operand)
        val task = newTask(Message.SELF, entity.operand)
        GlobalScope.launch {
            database.recordDao(context) {
                insertTask(task)
                entity.operand.resources.forEach { it.taskParentId = task.taskParentId }
                insertResources(entity.operand.resources)
                insertRecords(records.onEach { it.parentId = task.taskParentId })
                DataWrap.success("")
            }
            SendFileWriteWithContext(this@TransferFragment, viewModels)()
            withContext(Dispatchers.Main) { resumeFiles() }
        }
    }

    /** The peer stopped: drop its pending offer, or fail the running and paused tasks. */
    private fun onPeerStop() {
        if (incoming != null) {
            incoming = null
            receiveDialog?.dismiss()
            return ShowTransferAndClearBadge(this).run()
        }
        stopSending()
        updateRunningTasks(7)
    }

    /** Every file of the task arrived or went out: mark it done and clear the badge. */
    private fun finishTasks() {
        finish = true
        updateRunningTasks(-1)
    }

    /** Moves tasks in state 3 or 6 to state, or with -1 moves state 3 to done (4 sent, 0 received). */
    private fun updateRunningTasks(state: Int) {
        GlobalConstant.isTransferClearFile = false
        GlobalScope.launch {
            database.recordDao(context) {
                taskRecord().filter { it.state == 3 || (state > 0 && it.state == 6) }.forEach {
                    it.state = if (state > 0) state else if (it.from == Message.SELF) 4 else 0
                    updateTask(it)
                }
                DataWrap.success("")
            }
            withContext(Dispatchers.Main) {
                if (view != null) clearWaitBadge()
                LiveEventBus.get("finishTask", Int::class.java).post(state)
            }
        }
    }
}
