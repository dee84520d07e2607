/*
 * Holds a contact URL's type label and value as two strings.
 */
package com.cytebex.fonebackup.model.pcbean

data class ContactUrl(
    val Type: String,
    val Value: String
)
