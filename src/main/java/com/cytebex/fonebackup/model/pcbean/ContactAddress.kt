/*
 * Pairs a type label with an AddressInfo value as one immutable entry.
 */
package com.cytebex.fonebackup.model.pcbean

data class ContactAddress(
    val Type: String,
    val Value: AddressInfo
)
