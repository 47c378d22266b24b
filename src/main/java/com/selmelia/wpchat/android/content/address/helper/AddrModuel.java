/*
 * Keeps a copy of the device's contact numbers in an address_book table, inside a private database
 * whose name the caller supplies, so it can later be compared with the live contacts. Both public
 * methods open the database, creating the table if needed, and close it before returning. They are
 * static synchronized, so a read and a rewrite in the same process never run at the same time.
 */
package com.selmelia.wpchat.android.content.address.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selmelia.wpchat.android.content.address.ContentAddrUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 保存在数据库(dbName)里的通讯录副本，用来和手机通讯录比较变化
 */
public abstract class AddrModuel {

    private static final String TABLE = "address_book";

    /**
     * 取保存的通讯录
     */
    public static synchronized List<AddrEntity> getAeList(Context context, String dbName) {
        List<AddrEntity> ret = new ArrayList<AddrEntity>();
        SQLiteDatabase db = open(context, dbName);
        try {
            // Ordering by rowid returns entries in the order they were inserted, which is the
            // order keepAddressSame read the contacts.
            Cursor cursor = db.query(TABLE, new String[] { "name", "phone" }, null, null, null, null, "rowid");
            try {
                while (cursor.moveToNext()) {
                    ret.add(new AddrEntity(cursor.getString(0), cursor.getString(1)));
                }
            } finally {
                cursor.close();
            }
        } finally {
            db.close();
        }
        return ret;
    }

    /**
     * 用手机当前的通讯录替换保存的通讯录
     */
    public static synchronized void keepAddressSame(Context context, String dbName) {
        // Contacts are read before the database is opened. If reading fails, this list is empty,
        // and the table is then emptied.
        List<AddrEntity> aeList = ContentAddrUtils.getAllContacts(context);
        SQLiteDatabase db = open(context, dbName);
        try {
            db.beginTransaction();
            try {
                // The delete and the inserts run in one transaction. If an exception stops the
                // work before setTransactionSuccessful, endTransaction rolls back and the previous
                // copy stays.
                db.delete(TABLE, null, null);
                for (AddrEntity ae : aeList) {
                    ContentValues values = new ContentValues();
                    values.put("name", ae.getName());
                    values.put("phone", ae.getPhone());
                    db.insert(TABLE, null, values);
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } finally {
            db.close();
        }
    }

    private static SQLiteDatabase open(Context context, String dbName) {
        SQLiteDatabase db = context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
        // CREATE TABLE IF NOT EXISTS lets every open run safely on a new or existing database, so
        // no separate setup step is needed.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (name TEXT, phone TEXT)");
        return db;
    }
}
