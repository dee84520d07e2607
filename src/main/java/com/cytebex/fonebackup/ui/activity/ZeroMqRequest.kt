/*
 * Reads a request as text. If it mentions "Music", loads music into the caller's data source,
 * otherwise loads video. Writes the chosen type into pos, so the caller sees both results through
 * the shared holders.
 */
package com.cytebex.fonebackup.ui.activity

import com.cytebex.fonebackup.repository.pc.PcStorageDataSource
import com.cytebex.fonebackup.utils.LogUtil
import kotlin.jvm.internal.Ref

suspend fun TabActivity.handleZeroMqRequest(
    request: ByteArray,
    dataSource: Ref.ObjectRef<PcStorageDataSource>,
    pos: Ref.IntRef
) {
    // Uses the default charset. An empty or unreadable request lacks "Music" and so falls to
    // video.
    val message = String(request)
    // 1 = music, 2 = video
    if (message.contains("Music")) {
        dataSource.element.fetch(application, 1)
        LogUtil.e("获取音乐")
        pos.element = 1
    } else {
        dataSource.element.fetch(application, 2)
        LogUtil.e("获取视频")
        pos.element = 2
    }
    LogUtil.e("======获取完成")
}
