package com.cytebex.fonebackup.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.cytebex.fonebackup.model.DataWrap
import com.cytebex.fonebackup.utils.LogUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

open class AppViewModel : ViewModel() {

    /**
     * Runs block on the IO dispatcher; the returned LiveData receives its result once.
     */
    fun <T> async(block: suspend CoroutineScope.() -> T): LiveData<T> {
        val data = MutableLiveData<T>()
        GlobalScope.launch(Dispatchers.IO) { data.postValue(block()) }
        return data
    }

    /**
     * Like async, but an exception thrown by block arrives as a DataWrap with code 1.
     */
    fun <T> asyncWithWrap(block: suspend CoroutineScope.() -> DataWrap<T>): LiveData<DataWrap<T>> = async {
        try {
            block()
        } catch (e: Exception) {
            LogUtil.e("asyncWithWrap " + e.message)
            DataWrap<T>(code = 1, msg = e.message)
        }
    }
}
