package com.cytebex.fonebackup.model.pcbean

/**
 * Subject is the only nullable field; IsFromMe and IsRead are Ints, not Booleans.
 */
data class MessageInfo(
    val Text: String,
    val Subject: String?,
    val Date: Long,
    val DateRead: Long,
    val DateDelivered: Long,
    val IsFromMe: Int,
    val IsRead: Int,
    val MemberId: Int,
    val AttachmentIds: List<Int>
)
