/*
 * Turns epoch milliseconds into text in the device's default locale and time zone.
 */
package com.cytebex.fonebackup.model

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Formats epoch milliseconds with the given pattern.
 */
fun formatDate(date: Long, pattern: String): String =
    SimpleDateFormat(pattern, Locale.getDefault()).format(Date(date))

/**
 * Receiver form of formatDate with the fixed pattern yyyy-MM-dd HH:mm:ss.
 */
fun Long.formatDate(): String = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Date(this))
