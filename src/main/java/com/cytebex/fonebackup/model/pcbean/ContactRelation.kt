/*
 * Holds a contact relation's type label and value as two strings.
 */
package com.cytebex.fonebackup.model.pcbean

data class ContactRelation(
    val Type: String,
    val Value: String
)
