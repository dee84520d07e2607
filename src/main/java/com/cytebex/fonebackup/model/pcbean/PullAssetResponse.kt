package com.cytebex.fonebackup.model.pcbean

/**
 * 报文描述 PCbackup接收手机发送的文件或视频
 */
data class PullAssetResponse(
    val Respond: String,//推送文件的类型
    val AssetId: String,//推送文件的Id
    val Index: Int,//推送文件的本地库位置
    val Length: Long,//推送文件的大小
) {

}
