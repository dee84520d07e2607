/*
 * Holds a Version string together with an AuthorizationStatus, both as read-only properties.
 */
package com.cytebex.fonebackup.model.pcbean

data class AppInformation(
    val Version: String,
    val AuthorizationStatus: AuthorizationStatus
)
