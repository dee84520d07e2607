/*
 * Carries a response whose manifest is an untyped list, where the map-based variant holds
 * AlbumInfo entries.
 */
package com.cytebex.fonebackup.model.pcbean

data class AssetManifestMusicResponse(
    val Respond: String,
    val AssetClass: String,
    val Index: Int,
    val Length: Int,
    val AssetManifest: List<*>
)
