/*
 * Data class grouping sign-up fields with a nested Device; equality compares every field.
 */
package com.cytebex.fonebackup.model

data class RegisterRequestEntity(
    val email: String,
    val password: String,
    val userName: String,
    val vcode: String,
    val device: Device,
    val language: String,
    val appType: Int
)
