/*
 * Assigns the result of zeroMqServer to the activity's sock field.
 */
package com.cytebex.fonebackup.ui.activity

suspend fun TabActivity.initSock() {
    sock = zeroMqServer()
}
