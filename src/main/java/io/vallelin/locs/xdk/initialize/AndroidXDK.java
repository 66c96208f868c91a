package io.vallelin.locs.xdk.initialize;

import android.arch.persistence.room.Room;
import android.content.Context;

import io.vallelin.xlog.persistence.XLogDb;

/**
 * Opens the XLog database for the app.
 */
public final class AndroidXDK {

    private static final String DATABASE_NAME = "xlog.db";

    private static Context sApplicationContext;
    private static XLogDb sDatabase;

    private AndroidXDK() {
    }

    /**
     * Builds the database once per application; later calls keep it.
     */
    public static synchronized void initialize(Context context) {
        Context applicationContext = context.getApplicationContext();
        if (sDatabase != null && sApplicationContext == applicationContext) {
            return;
        }
        if (sDatabase != null) {
            sDatabase.close();
        }
        sApplicationContext = applicationContext;
        sDatabase = Room.databaseBuilder(applicationContext, XLogDb.class, DATABASE_NAME).build();
    }

    /**
     * The database initialize opened, or null before it ran.
     */
    public static XLogDb getDatabase() {
        return sDatabase;
    }
}
