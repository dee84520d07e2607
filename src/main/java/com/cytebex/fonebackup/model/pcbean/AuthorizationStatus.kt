/*
 * Holds five permission flags as one immutable value; as a data class, equality compares all five.
 */
package com.cytebex.fonebackup.model.pcbean

data class AuthorizationStatus(
    val StoragePermission: Boolean,
    val CallLogPermission: Boolean,
    val ContactPermission: Boolean,
    val SmsPermission: Boolean,
    val BookmarkPermission: Boolean
)
