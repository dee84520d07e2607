/*
 * Immutable data record for one audio file's timestamps, size, duration, disc and track numbering,
 * and text tags.
 */
package com.cytebex.fonebackup.model.pcbean

/**
 * All fields are non-null, so callers must pass a value even for an absent tag; Year is kept as
 * text.
 */
data class AudioFileInfo (
    val CreationDate: Long,
    val ModificationDate: Long,
    val Size: Long,
    val Duration: Long,
    val Disc: Int,
    val DiscCount: Int,
    val Track: Int,
    val TrackCount: Int,
    val Title: String,
    val MimeType: String,
    val FileName: String,
    val Artist: String,
    val Composer: String,
    val Year: String,
    val Genre: String,
    val Album: String,
    val AlbumArtist: String,
    val Description: String,
    val Comment: String
)
