/*
 * Saves and reads log rows through Room, and its reads return RxJava Singles that run the query on
 * subscription.
 */
package io.vallelin.xlog.persistence.log

import android.arch.persistence.room.Dao
import android.arch.persistence.room.Delete
import android.arch.persistence.room.Insert
import android.arch.persistence.room.OnConflictStrategy
import android.arch.persistence.room.Query
import android.arch.persistence.room.Update

import io.vallelin.xlog.data.LogBody
import io.reactivex.Single

@Dao
interface LogDao {

    /**
     * On a key clash the new row is dropped silently and the stored row stays.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insertLog(log: LogBody)

    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun updateLog(log: LogBody)

    @Delete
    fun deleteLogs(rows: List<LogBody>)

    @Query("SELECT * FROM log LIMIT :limit")
    abstract fun getLogs(limit: Int): Single<List<LogBody>>

    /**
     * Emits zero when the table is empty.
     */
    @Query("SELECT COUNT(*) FROM log")
    fun getLogsCount(): Single<Long>

}
