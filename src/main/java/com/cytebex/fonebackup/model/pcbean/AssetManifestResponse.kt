/*
 * Carries a response whose manifest maps string keys to AlbumInfo values, alongside Index and
 * Length integers.
 */
package com.cytebex.fonebackup.model.pcbean

data class AssetManifestResponse(
    val Respond: String,
    val AssetClass: String,
    val Index: Int,
    val Length: Int,
    val AssetManifest: Map<String, AlbumInfo>
)
