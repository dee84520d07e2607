/*
 * Supplies a new DataBaseDataSource on each call, whether invoked as a function or through create.
 */
package com.cytebex.fonebackup.ui.fragment

import com.cytebex.fonebackup.repository.DataBaseDataSource

internal object DataBaseDataSourceFactory : () -> DataBaseDataSource {
    override fun invoke(): DataBaseDataSource {
        return create()
    }

    fun create(): DataBaseDataSource {
        return DataBaseDataSource()
    }

}
