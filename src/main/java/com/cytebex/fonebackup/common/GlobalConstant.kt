package com.cytebex.fonebackup.common

/**
 * App-wide state shared between screens and services.
 */
object GlobalConstant {
    /** code and message of the last member-server answer */
    var code = 0
    var errorTip = ""

    /** this phone's name as shown to peers */
    var deviceName = ""

    var isAndroidConnectLiveFile = false
    var isAndroidConnected = false
    var isIOSConnected = false
    var isConnectLiving = false
    var isTransferClearFile = false

    /** Wi-Fi Direct group credentials shown in the QR code */
    var networkName = ""
    var passphrase = ""

    /** progress bookkeeping of the running send: total bytes, last reported bytes, bytes left */
    var currentSize = 0L
    var oldProcess = 0L
    var processSize = 0L
}
