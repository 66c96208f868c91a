/*
 * Saves, filters and removes exception records in the exception_log table, using SQL that Room
 * generates from these annotations.
 */
package io.vallelin.xlog.persistence.exceptionlog

import android.arch.persistence.room.Dao
import android.arch.persistence.room.Delete
import android.arch.persistence.room.Insert
import android.arch.persistence.room.OnConflictStrategy
import android.arch.persistence.room.Query

import io.vallelin.xlog.data.ExceptionLog

@Dao
interface ExceptionLogDao {

    /**
     * A row whose key clashes with an existing one replaces it.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(exceptionLog: ExceptionLog)

    @Delete
    fun deleteExceptionLogs(rows: List<ExceptionLog>)

    @Query("SELECT * FROM exception_log WHERE fatal = :fatal AND uncaught = :uncaught LIMIT :limit")
    fun getExceptionLogs(limit: Int, fatal: Boolean, uncaught: Boolean): List<ExceptionLog>

    /**
     * Message is a LIKE pattern, so % and _ act as wildcards; with neither, the whole error text
     * must match, and null means no row matched.
     */
    @Query("SELECT * FROM exception_log WHERE error LIKE :message LIMIT 1")
    fun getExceptionLog(message: String): ExceptionLog?

}
