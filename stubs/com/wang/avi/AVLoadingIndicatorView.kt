// Stands in for AVLoadingIndicatorView (com.wang.avi): an indeterminate loading spinner.
package com.wang.avi

import android.content.Context
import android.util.AttributeSet
import android.widget.ProgressBar

class AVLoadingIndicatorView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ProgressBar(context, attrs)
