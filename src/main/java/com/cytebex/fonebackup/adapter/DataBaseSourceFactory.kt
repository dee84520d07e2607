/*
 * A singleton factory function: each invocation builds a new, separate DataBaseDataSource.
 */
package com.cytebex.fonebackup.adapter

import com.cytebex.fonebackup.repository.DataBaseDataSource

object DataBaseSourceFactory: () -> DataBaseDataSource{

    override fun invoke(): DataBaseDataSource {
        return DataBaseDataSource()
    }
}
