/*
 * Holds a single String named code, exactly as passed in.
 */
package com.cytebex.fonebackup.model

class generateCode(val code: String)
