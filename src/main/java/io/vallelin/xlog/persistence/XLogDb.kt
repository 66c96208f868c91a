/*
 * Declares the Room database over the exception_log and log tables and hands out one DAO per
 * table.
 */
package io.vallelin.xlog.persistence

import android.arch.persistence.room.Database
import android.arch.persistence.room.RoomDatabase

import io.vallelin.xlog.data.ExceptionLog
import io.vallelin.xlog.data.LogBody
import io.vallelin.xlog.persistence.exceptionlog.ExceptionLogDao
import io.vallelin.xlog.persistence.log.LogDao

/**
 * Changing either entity's columns requires raising this version number.
 */
@Database(entities = [ExceptionLog::class, LogBody::class], version = 8, exportSchema = false)
abstract class XLogDb : RoomDatabase() {
    abstract fun exceptionLogDao(): ExceptionLogDao
    abstract fun logDao(): LogDao

}
