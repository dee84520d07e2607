/*
 * Formats a byte count as a size string in 1000-based units, reached through a top-level function
 * and a Long extension.
 */
package com.cytebex.fonebackup.utils

import java.text.DecimalFormat

/**
 * Byte count with decimal (1000-based) units, e.g. 1500000 -> "1.5 MB".
 */
fun formatSizeThousand(size: Long): String = sizeWithThousandUnits(size)

/**
 * Both functions would compile to the same static method taking a long, so this one needs another
 * JVM name.
 */
@JvmName("formatSizeThousandOf")
fun Long.formatSizeThousand(): String = sizeWithThousandUnits(this)

private fun sizeWithThousandUnits(size: Long): String {
    if (size <= 0) return "0 B"
    val units = arrayOf("B", "KB", "MB", "GB", "TB")
    var value = size.toDouble()
    var i = 0
    // Stops at TB, so 5e15 bytes divides four times to 5000 and shows "5,000 TB".
    while (value >= 1000 && i < units.size - 1) {
        value /= 1000
        i++
    }
    return DecimalFormat("#,##0.##").format(value) + " " + units[i]
}
