// Stands in for Simple-Commons' SDK check (com.simplemobiletools.commons.helpers): true on Android 13 and later.
package com.simplemobiletools.commons.helpers

import android.os.Build

fun isTiramisuPlus(): Boolean = Build.VERSION.SDK_INT >= 33
