package com.cytebex.fonebackup.ui.fragment

import android.content.ServiceConnection
import android.net.wifi.p2p.WifiP2pDevice
import android.net.wifi.p2p.WifiP2pManager
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.cytebex.fonebackup.R
import com.cytebex.fonebackup.base.AppFragment
import com.cytebex.fonebackup.common.GlobalConstant
import com.cytebex.fonebackup.model.ReceiveResourcesEntity
import com.cytebex.fonebackup.p2p.P2PManager
import com.cytebex.fonebackup.service.IOSFileService
import com.cytebex.fonebackup.service.IOSMessageService
import com.cytebex.fonebackup.service.ScanService
import com.cytebex.fonebackup.utils.LogUtil
import com.cytebex.fonebackup.utils.QRCode
import com.cytebex.fonebackup.view.ConfirmDialog
import com.cytebex.fonebackup.view.SendDialog
import com.cytebex.fonebackup.viewmodel.DeviceViewModel
import com.flyco.tablayout.SegmentTabLayout
import com.flyco.tablayout.listener.OnTabSelectListener
import com.jeremyliao.liveeventbus.LiveEventBus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * The Connect page. Tab 0 (Android): search for phones over Wi-Fi Direct and connect to one.
 * Tab 1 (iOS): this phone makes a group, shows its Wi-Fi credentials as a QR code for the iPhone
 * and binds the iOS message and file services.
 */
class ConnectFragment : AppFragment() {
    override fun getLayout(): Int = R.layout.fragment_connect

    var connectRefresh = false
    var mDelayClick = false
    var tipDialog: SendDialog? = null
    var mIOSMessageService: IOSMessageService? = null
    var mIOSFileService: IOSFileService? = null
    var mIOSMessageServiceConnect: ServiceConnection? = null
    var mIOSFileServiceConnect: ServiceConnection? = null
    var receiveResources: List<ReceiveResourcesEntity> = emptyList()
    private val devices = ArrayList<WifiP2pDevice>()
    /** The peer tapped last; names the link until the peer list marks one CONNECTED. */
    private var target: WifiP2pDevice? = null
    private val deviceViewModel by lazy { ViewModelProvider(this).get(DeviceViewModel::class.java) }

    override fun setting() {
        super.setting()
        val tabs = requireView().findViewById<SegmentTabLayout>(R.id.tl_2)
        tabs.setTabData(arrayOf("Android", "iPhone"))
        tabs.setOnTabSelectListener(object : OnTabSelectListener {
            // Each switch asks first; the callbacks put the tab back on "no".
            override fun onTabSelect(position: Int) {
                val message = getString(if (position == 1) R.string.ConnectSwitchIos else R.string.ConnectSwitchAndroid)
                val dialog = ConfirmDialog(requireContext(), message, "", if (position == 1) SwitchToIosCallback(this@ConnectFragment) else SwitchToAndroidCallback(this@ConnectFragment))
                dialog.setCancelable(false)
                dialog.showPopupWindow()
            }

            override fun onTabReselect(position: Int) {}
        })
        val list = requireView().findViewById<ListView>(R.id.lv_devices)
        val adapter = ArrayAdapter<String>(requireContext(), android.R.layout.simple_list_item_1)
        list.adapter = adapter
        list.setOnItemClickListener { _, _, position, _ ->
            if (mDelayClick) return@setOnItemClickListener
            connectRefresh = false
            target = devices[position]
            P2PManager.connect(requireContext(), devices[position], ConnectActionListener(this))
            // On Main, so the 30 s run on the main looper like the rest of the page.
            GlobalScope.launch(Dispatchers.Main) { connectRetryDelay() }
        }
        requireView().findViewById<View>(R.id.tv_search).setOnClickListener { ScanService.startScan(context) }
        observe(P2PManager.devicesLiveData) {
            devices.clear()
            devices.addAll(it.orEmpty())
            adapter.clear()
            adapter.addAll(devices.map { device -> device.deviceName })
            showConnected()
        }
        LiveEventBus.get("connectLiveData", Boolean::class.java).observe(viewLifecycleOwner) {
            if (it != true) mDelayClick = false
            showConnected()
        }
    }

    /** Names the connected phone, if any, above the list, and remembers its address for ScanService. */
    private fun showConnected() {
        val device = if (P2PManager.isConnected()) devices.firstOrNull { it.status == WifiP2pDevice.CONNECTED } ?: target else null
        device?.let { deviceViewModel.saveDevice(context, it.deviceAddress) }
        requireView().findViewById<TextView>(R.id.tv_device_state).text =
            if (device != null) getString(R.string.ConnectConnected, device.deviceName) else ""
    }

    fun showWifiLoading(show: Boolean) {
        view?.findViewById<View>(R.id.pb_wifi_loading)?.visibility = if (show) View.VISIBLE else View.GONE
    }

    /** Makes this phone a group owner, then shows the group's credentials as the QR code. */
    fun createGroup() {
        P2PManager.manager?.createGroup(P2PManager.channel, object : WifiP2pManager.ActionListener {
            override fun onSuccess() {
                LogUtil.e("创建群组成功")
                P2PManager.manager?.requestGroupInfo(P2PManager.channel) { group ->
                    if (group == null) return@requestGroupInfo
                    GlobalConstant.networkName = group.networkName ?: ""
                    GlobalConstant.passphrase = group.passphrase ?: ""
                    view?.findViewById<ImageView>(R.id.img_qr)?.setImageBitmap(
                        QRCode.createQRCode("FT:WIFI:S:" + GlobalConstant.networkName + ";T:WPA;P:" + GlobalConstant.passphrase + ";;")
                    )
                    if (GlobalConstant.isIOSConnected) bindIosServices()
                }
            }

            override fun onFailure(reason: Int) {
                LogUtil.e("创建群组失败$reason")
            }
        })
    }

    /** Binds the iOS services; messages from the iPhone go to the Transfer page like the Android peer's. */
    private fun bindIosServices() {
        val ctx = context ?: return
        if (mIOSMessageServiceConnect == null) mIOSMessageServiceConnect = ctx.bindTo(IOSMessageService::class.java) {
            mIOSMessageService = it as IOSMessageService?
            mParent?.mIOSMessageService = mIOSMessageService
            mIOSMessageService?.iosMessageListener = mParent?.transferFragment?.messageListener
        }
        if (mIOSFileServiceConnect == null) mIOSFileServiceConnect = ctx.bindTo(IOSFileService::class.java) {
            mIOSFileService = it as IOSFileService?
            mParent?.mIOSFileService = mIOSFileService
            mIOSFileService?.mFileChangeListener = mParent?.transferFragment?.fileListener
        }
    }
}
