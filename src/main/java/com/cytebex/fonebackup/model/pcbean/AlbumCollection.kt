/*
 * Groups album details in a map keyed by strings, exposed through a read-only Map interface.
 */
package com.cytebex.fonebackup.model.pcbean

data class AlbumCollection (
    val Albums: Map<String, AlbumInfo>,
)
