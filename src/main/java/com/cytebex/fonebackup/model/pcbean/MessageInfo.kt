/*
 * Describes one message as Gson reads it from JSON, with each property bound to the capitalized
 * key in its annotation.
 */
package com.cytebex.fonebackup.model.pcbean

import com.google.gson.annotations.SerializedName

/**
 * Dates are kept as Long values, while the sender and read flags are Int values rather than
 * Boolean.
 */
data class MessageInfo(
    @SerializedName("Text") val text: String,
    @SerializedName("Subject") val subject: String?,
    @SerializedName("Date") val dateSent: Long,
    @SerializedName("DateRead") val readDate: Long,
    @SerializedName("DateDelivered") val deliveredDate: Long,
    @SerializedName("IsFromMe") val isFromMe: Int,
    @SerializedName("IsRead") val isRead: Int,
    @SerializedName("MemberId") val memberId: Int,
    @SerializedName("AttachmentIds") val attachmentIds: List<Int>
)
