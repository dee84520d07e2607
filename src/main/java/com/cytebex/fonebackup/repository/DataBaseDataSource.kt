package com.cytebex.fonebackup.repository

import android.content.Context
import androidx.room.Room
import com.cytebex.fonebackup.db.AppDatabase
import com.cytebex.fonebackup.db.RecordDao
import com.cytebex.fonebackup.model.DataWrap
import com.cytebex.fonebackup.utils.LogUtil

open class DataBaseDataSource: DataSource {

    private val database = "fonetool"

    /**
     * Builds a fresh database for every call and closes it in finally, so the DAO must not be kept
     * past action. Any exception becomes code 1. The result is whatever action returns (a DataWrap
     * for callers that read it); a failure is that DataWrap even when action returns another type.
     */
    @Suppress("UNCHECKED_CAST")
    suspend fun<D> recordDao(context: Context?, action: suspend RecordDao.() -> D) : D {
        if(context == null) return DataWrap<Any?>(code = 1, msg = "context is null") as D
        var db: AppDatabase? = null
        try {
            db = Room.databaseBuilder(context, AppDatabase::class.java, database).build()
            val dao = db.recordDao()
            return action(dao)
        }catch (e: Exception) {
            LogUtil.e("recordDao $e")
            return DataWrap<Any?>(code = 1, msg = e.message) as D
        }finally {
            db?.close()
        }
    }


}
