/*
 * Pairs a type label with a Long value; no unit is fixed here.
 */
package com.cytebex.fonebackup.model.pcbean

data class ContactDate(
    val Type: String,
    val Value: Long
)
