/*
 * Runs the service's read handling on the IO dispatcher, logging once it returns.
 */
package com.cytebex.fonebackup.io

import com.cytebex.fonebackup.utils.LogUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

//开启读取服务状态
internal suspend fun SocketService.openRead() = withContext(Dispatchers.IO) {
    handleRead()
    LogUtil.e("handleRead")
}
