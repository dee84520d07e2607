package com.cytebex.fonebackup.repository

/**
 * The database source of the history screens.
 */
class DataBaseDataSourceImpl : DataBaseDataSource()
