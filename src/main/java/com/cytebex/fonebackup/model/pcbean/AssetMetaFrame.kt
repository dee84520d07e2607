/*
 * Holds a frame's asset id, index and length, plus a nullable FrameError.
 */
package com.cytebex.fonebackup.model.pcbean

data class AssetMetaFrame(
    val AssetId: String,
    val Index: Int,
    val Length: Int,
    val Error: FrameError?
)
