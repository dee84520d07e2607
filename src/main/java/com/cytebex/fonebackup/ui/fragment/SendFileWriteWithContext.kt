package com.cytebex.fonebackup.ui.fragment

import com.cytebex.fonebackup.viewmodel.HomeViewModel
import kotlinx.coroutines.Dispatchers

internal class SendFileWriteWithContext(
    private val fragment: TransferFragment,
    private val viewModel: HomeViewModel,
) {
    suspend operator fun invoke() {
        // Runs sendFileWriteMainBlock on the main thread; the caller suspends until it returns.
        kotlinx.coroutines.withContext(Dispatchers.Main) {
            sendFileWriteMainBlock(fragment, viewModel)
        }
    }
}

internal fun sendFileWriteMainBlock(fragment: TransferFragment, viewModel: HomeViewModel) = fragment.cancelSelected(viewModel)
