package com.cytebex.fonebackup.ui.fragment

import com.cytebex.fonebackup.repository.DataBaseDataSource

/**
 * Each call builds a new DataBaseDataSource; nothing is cached.
 */
internal object DataBaseDataSourceFactory : () -> DataBaseDataSource {
    override fun invoke(): DataBaseDataSource {
        val retVal = create()
        return retVal
    }

    fun create(): DataBaseDataSource {
        val retVal = DataBaseDataSource()
        return retVal
    }

}
