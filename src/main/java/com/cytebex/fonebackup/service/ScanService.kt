/*
 * Runs a background service that searches for Wi‑Fi P2P peers and connects to the first found peer
 * whose address matches the one read through DeviceViewModel. onCreate subscribes to P2PManager's
 * peer and connection LiveData and registers with P2PManager, and onStartCommand starts discovery
 * each time the service is started. onDestroy removes both observers and stops discovery. These
 * subscriptions use observeForever, so they last until removed by hand rather than following a
 * lifecycle.
 */
package com.cytebex.fonebackup.service

import android.content.Context
import android.content.Intent
import android.net.wifi.p2p.WifiP2pDevice
import android.net.wifi.p2p.WifiP2pManager
import android.os.IBinder
import android.util.Log
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.cytebex.fonebackup.base.AppService
import com.cytebex.fonebackup.common.GlobalConstant
import com.cytebex.fonebackup.p2p.P2PManager
import com.cytebex.fonebackup.ui.fragment.RemoveGroupListener
import com.cytebex.fonebackup.utils.LogUtil
import com.cytebex.fonebackup.viewmodel.DeviceViewModel

/**
 * 搜素设备，发现匹配的设备就去连接
 */
class ScanService : AppService() {

    /**
     * ViewModelProvider(this) needs this service to be a ViewModelStoreOwner, and the ViewModel is
     * kept in this service's store.
     */
    private val viewModel: DeviceViewModel by lazy {
        ViewModelProvider(this).get(DeviceViewModel::class.java)
    }

    private val observer: Observer<List<WifiP2pDevice>> by lazy {
        Observer {
            // Returns early on a null list or an existing connection, so no second connect is
            // attempted.
            if (it == null) return@Observer
            if (P2PManager.isConnected()) return@Observer
            // Connection is checked again inside the callback because a connection may have formed
            // before readDevice delivers the stored address.
            viewModel.readDevice(this) { device ->
                //两者地址相等
                val target = it.find { it?.deviceAddress == device }
                if (target != null) {
                    if (!P2PManager.isConnected())
                        P2PManager.connect(
                            this,
                            target,
                            object : WifiP2pManager.ActionListener {
                                override fun onSuccess() {
                                }

                                override fun onFailure(reason: Int) {
                                }
                            })
                }
            }
        }
    }

    private val connectObserver: Observer<Boolean> by lazy {
        Observer {
        }
    }

    override fun onBind(intent: Intent?): IBinder? {

        return null
    }

    override fun onCreate() {
        super.onCreate()
        // Observers added with observeForever stay active until onDestroy removes them.
        P2PManager.connectLiveData.observeForever(connectObserver)
        P2PManager.devicesLiveData.observeForever(observer)
        P2PManager.register(this)
        // The group is removed only when both passphrase and networkName are empty.
        if (GlobalConstant.passphrase.isEmpty()) {
            if (GlobalConstant.networkName.isEmpty()) {
                //没有任何连接配置时，移除现有的群组
                P2PManager.removeGroup(RemoveGroupListener())

            }
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        P2PManager.discover(this)
        // Each startService call runs discovery again; after the process is killed, the service
        // may be recreated without onStartCommand being called again.
        return START_STICKY_COMPATIBILITY
    }

    override fun onDestroy() {
        super.onDestroy()
        Log.e("startScan", "onDestroy")
        P2PManager.devicesLiveData.removeObserver(observer)
        P2PManager.connectLiveData.removeObserver(connectObserver)
        P2PManager.stopDiscovery(this)
        // While connected, the P2PManager registration (on the application context) stays in
        // place, so a disconnect is still seen after this service is destroyed.
        if (!P2PManager.isConnected()) {
            P2PManager.unregister(this)
        }
    }

    companion object {

        fun startScan(context: Context?) {
            Log.e("startScan", "开启搜索服务")
            val intent = Intent(context, ScanService::class.java)
            // With a null context no service is started; repeated calls reach the same running
            // instance's onStartCommand.
            context?.startService(intent)
        }
    }
}
