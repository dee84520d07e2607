/*
 * Adds a Resources extension that reads a float dimension resource through
 * ResourcesCompat.getFloat.
 */
package com.cytebex.fonebackup.utils

import android.content.res.Resources
import androidx.annotation.DimenRes
import androidx.core.content.res.ResourcesCompat

fun Resources.getFloatCompat(@DimenRes id: Int): Float {
    return ResourcesCompat.getFloat(this,id)
}
