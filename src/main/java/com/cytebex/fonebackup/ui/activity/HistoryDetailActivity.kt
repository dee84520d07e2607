/*
 * Shows the transfer task history for one device, whose name and uuId arrive in the launching
 * intent's extras. initData marks the device online while the P2P info's operand uid equals uuId.
 * It loads that device's task records through the view model into a list that the adapter shares,
 * and reloads that list whenever a controlState, ioSState or finishTask event arrives on the
 * LiveEventBus. Progress and speed events update the adapter row at index, which the first load
 * points at the first record with state 3. initView starts and binds MessageService, and onDestroy
 * stops and unbinds it.
 */
package com.cytebex.fonebackup.ui.activity

import android.content.ComponentName
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.cytebex.fonebackup.R
import com.cytebex.fonebackup.adapter.MessageTestAdapter
import com.cytebex.fonebackup.base.BaseActivity
import com.cytebex.fonebackup.model.TaskRecord
import com.cytebex.fonebackup.model.TaskRecordWithReceive
import com.cytebex.fonebackup.p2p.P2PManager
import com.cytebex.fonebackup.repository.DataBaseDataSource
import com.cytebex.fonebackup.repository.DataBaseDataSourceImpl
import com.cytebex.fonebackup.service.BinderImpl
import com.cytebex.fonebackup.service.MessageService
import com.cytebex.fonebackup.utils.LogUtil
import com.cytebex.fonebackup.viewmodel.TransferViewModel
import com.jeremyliao.liveeventbus.LiveEventBus
import kotlinx.android.synthetic.main.activity_history_detail.*
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async

class HistoryDetailActivity : BaseActivity() {
    /**
     * Created lazily from this activity's ViewModelProvider, so the same TransferViewModel
     * instance is returned for this activity, across configuration changes too.
     */
    val viewModel:TransferViewModel by lazy { ViewModelProvider(this).get<TransferViewModel>(TransferViewModel::class.java) }
    private var mAdapter:MessageTestAdapter? = null
    val database: DataBaseDataSource by lazy { DataBaseDataSourceImpl() }
    /**
     * Copy of list, rebuilt as a new list after each load.
     */
    var sendList:MutableList<TaskRecordWithReceive>? = null
    var progresse  = 0
    var uuId:String = ""
    var  mService: MessageService? = null
    /**
     * The same list instance the adapter displays, so the reload handlers clear and refill it in
     * place and then only need notifyDataSetChanged.
     */
    var list:MutableList<TaskRecordWithReceive>? = null
    /**
     * Adapter row that currentProgress and speed events update; 0 until the first load sets it.
     */
    var index =0
    var tasks :MutableList<TaskRecord>? = null
    var mConnect: ServiceConnection? = null

    override fun initLayout(): Int {
        return R.layout.activity_history_detail
    }

    override fun initData() {
        val recyclerview: RecyclerView? = chatContent
        recyclerview?.layoutManager = LinearLayoutManager(context)
        // Both values come from the launching intent; extras!! throws when there are no extras,
        // and a missing uuId becomes the text "null" through toString.
        val deviceName = intent.extras!!.get("deviceName")
        uuId = intent.extras!!.get("uuId").toString()
        //设备是否在线
        P2PManager.p2pIosInfoLiveData.observe {
            LogUtil.e("it opera$it")
            // A null info, or one for another uid, hides the online label, so it shows only while
            // this device's info is current.
            if (it!=null){
                if (it.operand.uid == uuId) {
                    tv_detail_online.visibility =View.VISIBLE
                } else {
                    tv_detail_online.visibility =View.GONE
                }
            }else{
                tv_detail_online.visibility =View.GONE
            }
        }
        GlobalScope.async {
            database.recordDao(context){
                taskRecord().forEach { item->
                    LogUtil.e("itemttt"+item.toString())
                }

            }

        }

        // The controlState, ioSState and finishTask handlers are identical: each calls uuidTask
        // again, observes the result and refills the shared list and sendList in place.
        LiveEventBus
            .get("controlState", Int::class.java) //指定接收 key 为 key 的消息，可以指定具体的类型参数
            .observe(this) {
                viewModel.uuidTask(context,uuId).observe {
                    list?.clear()
                    if (it?.data != null) {
                        LogUtil.e("获取到task 的任务数量" + it.data?.size)
                        it?.data!!.forEach { item->
                            list?.add(item)
                        }
                        sendList = mutableListOf()
                        sendList?.addAll(list!!)
                        LogUtil.i("sendList" + sendList!!.size)
                        mAdapter?.notifyDataSetChanged()
                    }

                }
                GlobalScope.async {
                    database.recordDao(context){
                    }

                }

            }
        // Same reload as for controlState.
        LiveEventBus
            .get("ioSState", Int::class.java) //指定接收 key 为 key 的消息，可以指定具体的类型参数
            .observe(this) {
                viewModel.uuidTask(context,uuId).observe {
                    list?.clear()
                    if (it?.data != null) {
                        LogUtil.e("获取到task 的任务数量" + it.data?.size)
                        it?.data!!.forEach { item->
                            list?.add(item)
                        }
                        sendList = mutableListOf()
                        sendList?.addAll(list!!)
                        LogUtil.i("sendList" + sendList!!.size)
                        mAdapter?.notifyDataSetChanged()
                    }

                }
                GlobalScope.async {

                    database.recordDao(context){

                    }


                }
            }
        // Same reload as for controlState.
        LiveEventBus
            .get("finishTask", Int::class.java) //指定接收 key 为 key 的消息，可以指定具体的类型参数
            .observe(this) {
                viewModel.uuidTask(context,uuId).observe {
                    list?.clear()
                    if (it?.data != null) {
                        LogUtil.e("获取到task 的任务数量" + it.data?.size)
                        it?.data!!.forEach { item->
                            list?.add(item)
                        }
                        sendList = mutableListOf()
                        sendList?.addAll(list!!)
                        LogUtil.i("sendList" + sendList!!.size)
                        mAdapter?.notifyDataSetChanged()
                    }

                }
                GlobalScope.async {
                    database.recordDao(context){

                    }

                }
            }
        // The progress value goes to the adapter for row index only.
        LiveEventBus.get("currentProgress",Int::class.java).observe(this) {


            mAdapter?.update(index,it)


        }
        // The speed value itself is not passed on; the adapter is only told which row to refresh.
        LiveEventBus.get("speed",Long::class.java).observe(this) {
            mAdapter?.updateSize(index)

        }
        tv_detail_device_name.text = deviceName.toString()
        // The list stays hidden until the first query result replaces the progress spinner.
        chatContent.visibility = View.GONE
       viewModel.uuidTask(context,uuId).observe {
            // A new list is made here and also stored in this.list, so later reloads change the
            // adapter's own data.
            val list = mutableListOf<TaskRecordWithReceive>().also { this.list = it }
            progressBars.visibility = View.INVISIBLE
            chatContent.visibility = View.VISIBLE
            LogUtil.e("获取到task 的任务数量"+it.data?.size)
            it.data!!.forEach { item->
                list.add(item)
            }
            // Progress events go to the transferring task's row.
            index = maxOf(0, list.indexOfFirst { item -> item.taskRecord.state == 3 })
            mAdapter = MessageTestAdapter(this,list)
            (chatContent?.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
            chatContent?.adapter = mAdapter
            // Opens the list at its last record.
            chatContent.scrollToPosition(list.size - 1)
            sendList = mutableListOf()
            sendList?.addAll(list)
            LogUtil.i("sendList" + sendList!!.size)

        }

    }

    override fun initView() {

        rl_back.setOnClickListener {
            finish()
        }
        val mIntent = Intent(context, MessageService::class.java)
         // mService is set once the service binds; a null binder leaves it unchanged, and a
         // disconnect does not clear it.
         mConnect = object : ServiceConnection {
            override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
                if (service == null) {
                    return
                }
                // The cast expects the binder to be the in-process BinderImpl, which exposes the
                // service instance directly.
                val binderImpl = service as BinderImpl

                mService = binderImpl.mService as MessageService?
            }

            override fun onServiceDisconnected(name: ComponentName?) {}
        }


        // The service is started as well as bound, so it keeps running after unbinding until
        // onDestroy calls stopService.
        context?.startService(mIntent)
        context?.bindService(mIntent, mConnect!!, BIND_AUTO_CREATE)

    }

    override fun onClick(v: View?) {

    }

    override fun onResume() {
        super.onResume()

    }

    override fun onDestroy() {
        super.onDestroy()
        // Empties the shared lists and drops the adapter, then stops the started service and
        // releases the binding made in initView.
        sendList?.clear()
        list?.clear()
        tasks = mutableListOf()
        mAdapter = null
        context?.stopService(Intent(context, MessageService::class.java))
        mConnect?.let { context?.unbindService(it) }
    }
    fun uuIdTaskList(uuid:String){
        GlobalScope.async {
            database.recordDao(context){

            }

        }
    }

}
