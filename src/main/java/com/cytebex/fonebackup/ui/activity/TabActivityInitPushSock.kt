/*
 * Sets the activity's pushSock to what phoneRouterServer("56822") returns.
 */
package com.cytebex.fonebackup.ui.activity

suspend fun TabActivity.initPushSock() {
    pushSock = phoneRouterServer("56822")
}
