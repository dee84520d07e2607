/*
 * Reply pairing a Respond string and an AssetClass string with one AssetMetrics value.
 */
package com.cytebex.fonebackup.model.pcbean

data class ApiResponseAssetMetrics(
    val Respond: String,
    val AssetClass: String,
    val AssetMetrics: AssetMetrics
)
