/*
 * Reads the primary volume's total and free bytes from StorageStatsManager, a service added in
 * Android 8.0 (API 26). It then fills five labels with the device name, model, maker, Android
 * version and storage use.
 */
package com.cytebex.fonebackup.ui.activity

import android.app.usage.StorageStatsManager
import android.os.storage.StorageManager
import android.view.View
import android.widget.TextView
import com.cytebex.fonebackup.R
import com.cytebex.fonebackup.base.BaseActivity
import com.cytebex.fonebackup.common.GlobalConstant
import com.cytebex.fonebackup.utils.formatSizeThousand
import com.blankj.utilcode.util.DeviceUtils

// This phone's name, model, maker, Android version and used/free storage, read as the Me page reads them.
class DeviceInfoActivity : BaseActivity() {
    override fun initLayout(): Int = R.layout.activity_device_info

    override fun initData() {
        findViewById<View>(R.id.rl_back).setOnClickListener { finish() }
        val stats = getSystemService(StorageStatsManager::class.java)
        // UUID_DEFAULT selects the primary shared storage volume.
        val total = stats.getTotalBytes(StorageManager.UUID_DEFAULT)
        val free = stats.getFreeBytes(StorageManager.UUID_DEFAULT)
        findViewById<TextView>(R.id.tv_info_name).text = GlobalConstant.deviceName
        findViewById<TextView>(R.id.tv_info_model).text = DeviceUtils.getModel()
        findViewById<TextView>(R.id.tv_info_brand).text = DeviceUtils.getManufacturer()
        findViewById<TextView>(R.id.tv_info_version).text = "Android ${DeviceUtils.getSDKVersionName()}"
        // Used space is total minus free. Example: 128,000,000,000 total and 28,000,000,000 free
        // shows the formatted 100,000,000,000 before the slash and 28,000,000,000 after it.
        findViewById<TextView>(R.id.tv_info_space).text =
            (total - free).formatSizeThousand() + "/" + free.formatSizeThousand()
    }

    override fun initView() {
    }

    override fun onClick(v: View?) {
    }
}
