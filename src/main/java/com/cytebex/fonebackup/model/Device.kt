/*
 * A data class, so two Devices are equal when both uniqueDeviceId and model match.
 */
package com.cytebex.fonebackup.model

data class Device(val uniqueDeviceId: String, val model: String)
