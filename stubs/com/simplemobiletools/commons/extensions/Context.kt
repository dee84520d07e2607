// Stands in for Simple-Commons' Context extensions (com.simplemobiletools.commons.extensions): the app's BaseConfig.
package com.simplemobiletools.commons.extensions

import android.content.Context
import com.simplemobiletools.commons.helpers.BaseConfig

val Context.baseConfig: BaseConfig get() = BaseConfig(this)
