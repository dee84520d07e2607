package com.cytebex.fonebackup.ui.fragment

import com.cytebex.fonebackup.viewmodel.HomeViewModel
import kotlinx.coroutines.Dispatchers

internal class CancelSelectedOnMain(
    private val fragment: TransferFragment,
    private val viewModel: HomeViewModel,
) {
    suspend operator fun invoke() {
        // Runs cancelSelection on the main thread; the caller suspends until it returns.
        kotlinx.coroutines.withContext(Dispatchers.Main) {
            cancelSelection(fragment, viewModel)
        }
    }
}

internal fun cancelSelection(fragment: TransferFragment, viewModel: HomeViewModel) = fragment.cancelSelected(viewModel)
