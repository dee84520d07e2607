/*
 * Runs the service's write handling on the IO dispatcher, logging once it returns.
 */
package com.cytebex.fonebackup.io

import com.cytebex.fonebackup.utils.LogUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

//开启写出服务状态
internal suspend fun SocketService.openWrite() = withContext(Dispatchers.IO) {
    handleWrite()
    LogUtil.e("handleWrite")
}
