/*
 * Passes the path to zeroMqPusher, with the activity as receiver.
 */
package com.cytebex.fonebackup.ui.activity

suspend fun TabActivity.zeroMqPush(path: String) {
    zeroMqPusher(path)
}
