/*
 * Reply holding a Respond string, a Key, and DeviceInformation as its Value.
 */
package com.cytebex.fonebackup.model.pcbean

data class ApiResponse (
    val Respond: String,
    val Key: String,
    val Value: DeviceInformation
)
