/*
 * Describes an error as an Int code with an optional, nullable message.
 */
package com.cytebex.fonebackup.model.pcbean

data class FrameError(
    val Code: Int,
    val Message: String?
)
