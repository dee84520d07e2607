package com.cytebex.fonebackup.ui.activity

import android.os.Environment
import android.os.StatFs
import android.view.View
import android.widget.TextView
import com.cytebex.fonebackup.R
import com.cytebex.fonebackup.base.BaseActivity
import com.cytebex.fonebackup.common.GlobalConstant
import com.cytebex.fonebackup.utils.formatSizeThousand
import com.blankj.utilcode.util.DeviceUtils

// This phone's name, model, maker, Android version and free/total storage.
class DeviceInfoActivity : BaseActivity() {
    override fun initLayout(): Int = R.layout.activity_device_info

    override fun initData() {
        findViewById<View>(R.id.rl_back).setOnClickListener { finish() }
        val stat = StatFs(Environment.getDataDirectory().path)
        findViewById<TextView>(R.id.tv_info_name).text = GlobalConstant.deviceName
        findViewById<TextView>(R.id.tv_info_model).text = DeviceUtils.getModel()
        findViewById<TextView>(R.id.tv_info_brand).text = DeviceUtils.getManufacturer()
        findViewById<TextView>(R.id.tv_info_version).text = "Android ${DeviceUtils.getSDKVersionName()}"
        findViewById<TextView>(R.id.tv_info_space).text =
            stat.availableBytes.formatSizeThousand() + "/" + stat.totalBytes.formatSizeThousand()
    }

    override fun initView() {
    }

    override fun onClick(v: View?) {
    }
}
