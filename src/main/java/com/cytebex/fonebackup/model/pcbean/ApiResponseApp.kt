/*
 * Same reply shape as ApiResponse, except its Value holds AppInformation instead.
 */
package com.cytebex.fonebackup.model.pcbean

data class ApiResponseApp(
    val Respond: String,
    val Key: String,
    val Value: AppInformation
)
