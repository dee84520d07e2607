package com.cytebex.fonebackup.repository

import android.content.Context
import androidx.room.Room
import com.cytebex.fonebackup.db.AppDatabase
import com.cytebex.fonebackup.db.RecordDao
import com.cytebex.fonebackup.model.DataWrap

class DataBaseDataSource: DataSource {

    private val database = "fonetool"

    /**
     * Builds a fresh database for every call and closes it in finally, so the DAO must not be kept
     * past action. Any exception becomes code 1.
     */
    suspend fun<D> recordDao(context: Context?, action: suspend RecordDao.() -> DataWrap<D>) : DataWrap<D> {
        if(context == null) return DataWrap(code = 1, msg = "context is null")
        var db: AppDatabase? = null
        try {
            db = Room.databaseBuilder(context, AppDatabase::class.java, database).build()
            val dao = db.recordDao()
            return action(dao)
        }catch (e: Exception) {
            return DataWrap(code = 1, msg = e.message)
        }finally {
            db?.close()
        }
    }


}
