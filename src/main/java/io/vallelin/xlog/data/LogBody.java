package io.vallelin.xlog.data;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;

/**
 * One log line. An id of 0 is given the next free id on insert.
 */
@Entity(tableName = "log")
public class LogBody {

    @PrimaryKey(autoGenerate = true)
    private long id;

    @ColumnInfo(name = "message")
    private String message;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
