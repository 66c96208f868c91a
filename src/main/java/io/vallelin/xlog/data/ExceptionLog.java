/*
 * A Room entity for the exception_log table. Each row is one recorded exception, with flags for
 * fatal and uncaught and the error text. Room reads and writes the private fields through the
 * matching getters and setters.
 */
package io.vallelin.xlog.data;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;

/**
 * One logged exception. An id of 0 is given the next free id on insert.
 */
@Entity(tableName = "exception_log")
public class ExceptionLog {

    @PrimaryKey(autoGenerate = true)
    private long id;

    @ColumnInfo(name = "fatal")
    private boolean fatal;

    @ColumnInfo(name = "uncaught")
    private boolean uncaught;

    /**
     * typeAffinity TEXT makes the column's SQLite type TEXT explicitly, so the error string is
     * stored as text rather than left to Room's default.
     */
    @ColumnInfo(name = "error", typeAffinity = ColumnInfo.TEXT)
    private String error;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public boolean isFatal() {
        return fatal;
    }

    public void setFatal(boolean fatal) {
        this.fatal = fatal;
    }

    public boolean isUncaught() {
        return uncaught;
    }

    public void setUncaught(boolean uncaught) {
        this.uncaught = uncaught;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }
}
