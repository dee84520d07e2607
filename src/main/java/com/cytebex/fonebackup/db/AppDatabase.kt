/*
 * Provides one process-wide Room database, stored in the file "fonetool", with tables for Record,
 * TaskRecord and ReceiveResourcesEntity.
 */
package com.cytebex.fonebackup.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.cytebex.fonebackup.model.ReceiveResourcesEntity
import com.cytebex.fonebackup.model.Record
import com.cytebex.fonebackup.model.TaskRecord

/**
 * Changing any entity's columns needs a higher version number, or Room rejects the existing file.
 */
@Database(entities = [Record::class, TaskRecord::class, ReceiveResourcesEntity::class], version = 1, exportSchema = false)
abstract class AppDatabase : RoomDatabase() {
    abstract fun recordDao(): RecordDao

    companion object {
        @Volatile
        private var instance: AppDatabase? = null

        /**
         * The volatile read skips the lock once the database is built, and the second check inside
         * the lock stops two threads from each building one. The application context keeps no
         * screen alive.
         */
        fun getInstance(context: Context): AppDatabase = instance ?: synchronized(this) {
            instance ?: Room.databaseBuilder(context.applicationContext, AppDatabase::class.java, "fonetool").build()
                .also { instance = it }
        }
    }
}
