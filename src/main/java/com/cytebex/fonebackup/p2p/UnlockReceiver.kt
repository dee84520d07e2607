/*
 * Logs every broadcast it receives, and logs again when the action is ACTION_USER_PRESENT, sent
 * once the user unlocks the device.
 */
package com.cytebex.fonebackup.p2p

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.cytebex.fonebackup.utils.LogUtil

class UnlockReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        LogUtil.e("设备解锁后的操作，onReceive")
        if (intent.action == Intent.ACTION_USER_PRESENT) {
            LogUtil.e("设备解锁后的操作，例如重新启动服务")
        }
    }
}
