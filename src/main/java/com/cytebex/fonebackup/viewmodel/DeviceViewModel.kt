package com.cytebex.fonebackup.viewmodel

import android.content.Context
import com.cytebex.fonebackup.repository.SharedPreferenceDataSource

class DeviceViewModel : AppViewModel() {
    private val preference = SharedPreferenceDataSource()

    /**
     * Hands the address of the last connected peer (preferences "device", key "address") to
     * action, or null when none was saved.
     */
    fun readDevice(context: Context, action: (address: String?) -> Unit) {
        preference.readPreference(context, "device") { action(getString("address", null)) }
    }

    /** Remembers the peer a connection was made with, for ScanService to reconnect to. */
    fun saveDevice(context: Context?, address: String?) {
        preference.writePreference(context, "device") { putString("address", address) }
    }
}
