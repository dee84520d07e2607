/*
 * Pairs a type label with a string value, the same shape as ContactEmail.
 */
package com.cytebex.fonebackup.model.pcbean

data class ContactIm(
    val Type: String,
    val Value: String
)
