/*
 * A no-argument function object that returns a new DataBaseDataSource on every call.
 */
package com.cytebex.fonebackup.ui.activity

import com.cytebex.fonebackup.repository.DataBaseDataSource

object DatabaseFactory : () -> DataBaseDataSource {
    override fun invoke() = DataBaseDataSource()
}
