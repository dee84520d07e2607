/*
 * Pairs a type label with a string value; neither string is validated here.
 */
package com.cytebex.fonebackup.model.pcbean

data class ContactEmail(
    val Type: String,
    val Value: String
)
