/*
 * Swaps the transfer fragment's send area from its loading indicator to its text label, so the
 * label shows once sending can start or has ended.
 */
package com.cytebex.fonebackup.ui.fragment

import android.view.View
import android.widget.TextView
import com.cytebex.fonebackup.R
import com.wang.avi.AVLoadingIndicatorView

internal class ShowSendLabel(
    private val fragment: TransferFragment,
) {
    suspend operator fun invoke() {
        fragment.requireView().findViewById<AVLoadingIndicatorView>(R.id.avi_send).visibility = View.GONE
        fragment.requireView().findViewById<TextView>(R.id.tv_send).visibility = View.VISIBLE
    }
}

/**
 * requireView throws if the fragment has no view, so call this only while its view exists.
 */
internal suspend fun showSendLabel(fragment: TransferFragment) = ShowSendLabel(fragment)()
