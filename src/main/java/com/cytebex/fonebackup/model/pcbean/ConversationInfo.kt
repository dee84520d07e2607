/*
 * Groups messages, members and attachments, each keyed by Int, with a Long last-active value.
 */
package com.cytebex.fonebackup.model.pcbean

data class ConversationInfo(
    val LastActiveDate: Long,
    val Messages: Map<Int, MessageInfo>,
    val Members: Map<Int, MemberInfo>,
    val Attachments: Map<Int, AttachmentInfo>
)
