/*
 * Holds a value request's fields; Gson writes assetClass under the key AssetClass, matching the
 * other capitalized names.
 */
package com.cytebex.fonebackup.model.pcbean

import com.google.gson.annotations.SerializedName

data class GetValueRequest(
    val Request: String,
    val Key: String,
    @SerializedName("AssetClass") val assetClass: String,
    val Index: Int,
    val Length: Int
)
