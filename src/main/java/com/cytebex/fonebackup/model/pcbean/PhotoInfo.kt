/*
 * Holds one media record: timestamps, coordinates, size and duration as numbers, plus title, MIME
 * type, file name and description.
 */
package com.cytebex.fonebackup.model.pcbean

data class PhotoInfo(
    val CreationDate: Long,
    val ModificationDate: Long,
    val Longitude: Double,
    val Latitude: Double,
    val Size: Long,
    val Duration: Long,
    val Title: String,
    val MimeType: String,
    val FileName: String,
    val Description: String
)
