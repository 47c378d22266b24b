// Stand-in for the andframe library (not published): written from its callers in this app.
package com.selmelia.andframe.bigapple.db;

import android.database.sqlite.SQLiteDatabase;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Base of the DAOs: the shared lock and access to the one database DBHelper opened.
 */
public class BasicDaoAdapter {

    /** One reentrant lock for every DAO instance, since they all share one database. */
    private static final Lock SHARED_LOCK = new ReentrantLock();

    protected Lock lock = SHARED_LOCK;

    public SQLiteDatabase openSQLiteDatabase() {
        return DBHelper.getSQLiteOpenHelper().getWritableDatabase();
    }

    /**
     * The database stays open: it is shared by every DAO and thread, and SQLiteOpenHelper hands
     * out the same connection again.
     */
    public void closeSQLiteDatabase() {
    }

    public void close() {
        closeSQLiteDatabase();
    }
}
