/*
 * Wraps a single member number, kept as a String, not numeric.
 */
package com.cytebex.fonebackup.model.pcbean

data class MemberInfo(
    val Number: String
)
