package com.cytebex.fonebackup.ui.fragment

import com.cytebex.fonebackup.viewmodel.HomeViewModel

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Runs cancelSelected on the main dispatcher whatever thread calls it, suspending until it
 * returns.
 */
private suspend fun TransferFragment.cancelSelectedOnMain(viewModel: HomeViewModel) =
    withContext(Dispatchers.Main) { cancelSelected(viewModel) }
