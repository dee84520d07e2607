/*
 * Holds photo records in a map keyed by string, one PhotoInfo per key.
 */
package com.cytebex.fonebackup.model.pcbean

data class PhotoCollection(
    val Photos: Map<String, PhotoInfo>
)
