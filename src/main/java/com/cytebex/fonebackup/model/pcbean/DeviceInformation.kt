/*
 * Bundles six device identity strings with a DiskSpace value; equality compares all seven fields.
 */
package com.cytebex.fonebackup.model.pcbean

data class DeviceInformation(
    val UUID: String,
    val DeviceName: String,
    val ProductModel: String,
    val Manufacturer: String,
    val SystemVersion: String,
    val SerialNumber: String,
    val DiskSpace: DiskSpace
)
