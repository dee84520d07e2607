/*
 * Immutable data record for one attachment: title, MIME type, file name, size and creation date.
 */
package com.cytebex.fonebackup.model.pcbean

data class AttachmentInfo (
   val Title: String,
   val MimeType: String,
   val FileName: String,
   val Size: Long,
   val CreationDate: Long
)
