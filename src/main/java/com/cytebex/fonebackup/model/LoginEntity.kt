/*
 * Holds the access token, its only field, as a non-null String.
 */
package com.cytebex.fonebackup.model

class LoginEntity(val accessToken: String)
