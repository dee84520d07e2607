/*
 * Holds a contact number's type label and value as two strings.
 */
package com.cytebex.fonebackup.model.pcbean

data class ContactNumber(
    val Type: String,
    val Value: String
)
