// Stand-in for the andframe library (not published): written from its callers in this app.
package com.selmelia.andframe.bigapple.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.selmelia.andframe.bigapple.db.callback.MapRowMapper;
import com.selmelia.andframe.bigapple.db.callback.MultiRowMapper;
import com.selmelia.andframe.bigapple.db.callback.SingleRowMapper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * DAO base: every call takes the shared lock and works on the database DBHelper opened.
 * Query results are never null (lists/maps may be empty); a single-row query gives null with no row.
 */
public class BasicDao2 extends BasicDaoAdapter {

    /** When true, every SQL statement is logged. */
    public static boolean DEBUG = false;

    private static final String TAG = "BasicDao2";

    public long insert(String table, String nullColumnHack, ContentValues values) {
        lock.lock();
        try {
            debug("INSERT INTO " + table, values);
            return openSQLiteDatabase().insert(table, nullColumnHack, values);
        } finally {
            closeSQLiteDatabase();
            lock.unlock();
        }
    }

    /** Inserts every row in one transaction. */
    public void insertBatch(String table, String nullColumnHack, List<ContentValues> valuesList) {
        lock.lock();
        try {
            SQLiteDatabase db = openSQLiteDatabase();
            db.beginTransaction();
            try {
                for (ContentValues values : valuesList) {
                    debug("INSERT INTO " + table, values);
                    db.insert(table, nullColumnHack, values);
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } finally {
            closeSQLiteDatabase();
            lock.unlock();
        }
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        lock.lock();
        try {
            debug("UPDATE " + table + " WHERE " + whereClause, whereArgs);
            return openSQLiteDatabase().update(table, values, whereClause, whereArgs);
        } finally {
            closeSQLiteDatabase();
            lock.unlock();
        }
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        lock.lock();
        try {
            debug("DELETE FROM " + table + " WHERE " + whereClause, whereArgs);
            return openSQLiteDatabase().delete(table, whereClause, whereArgs);
        } finally {
            closeSQLiteDatabase();
            lock.unlock();
        }
    }

    /** Runs one INSERT/UPDATE/DELETE statement with bound values (Booleans bind as 1/0). */
    public void update(String sql, Object[] bindArgs) {
        lock.lock();
        try {
            debug(sql, bindArgs);
            openSQLiteDatabase().execSQL(sql, toBindArgs(bindArgs));
        } finally {
            closeSQLiteDatabase();
            lock.unlock();
        }
    }

    /** Runs the statement once per value array, all in one transaction. */
    public void updateBatch(String sql, List<Object[]> bindArgsList) {
        lock.lock();
        try {
            SQLiteDatabase db = openSQLiteDatabase();
            db.beginTransaction();
            try {
                for (Object[] bindArgs : bindArgsList) {
                    debug(sql, bindArgs);
                    db.execSQL(sql, toBindArgs(bindArgs));
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } finally {
            closeSQLiteDatabase();
            lock.unlock();
        }
    }

    public <T> List<T> query(String sql, String[] selectionArgs, MultiRowMapper<T> mapper) {
        lock.lock();
        try {
            debug(sql, selectionArgs);
            return mapAll(openSQLiteDatabase().rawQuery(sql, selectionArgs), mapper);
        } finally {
            closeSQLiteDatabase();
            lock.unlock();
        }
    }

    public <T> T query(String sql, String[] selectionArgs, SingleRowMapper<T> mapper) {
        lock.lock();
        Cursor cursor = null;
        try {
            debug(sql, selectionArgs);
            cursor = openSQLiteDatabase().rawQuery(sql, selectionArgs);
            return cursor.moveToFirst() ? mapper.mapRow(cursor) : null;
        } catch (SQLException e) {
            throw new RuntimeException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeSQLiteDatabase();
            lock.unlock();
        }
    }

    public <K, V> Map<K, V> query(String sql, String[] selectionArgs, MapRowMapper<K, V> mapper) {
        lock.lock();
        try {
            debug(sql, selectionArgs);
            return mapAll(openSQLiteDatabase().rawQuery(sql, selectionArgs), mapper);
        } finally {
            closeSQLiteDatabase();
            lock.unlock();
        }
    }

    public <T> List<T> query(String table, String[] columns, String selection, String[] selectionArgs,
            String groupBy, String having, String orderBy, MultiRowMapper<T> mapper) {
        lock.lock();
        try {
            debug("SELECT FROM " + table + " WHERE " + selection + " ORDER BY " + orderBy, selectionArgs);
            return mapAll(openSQLiteDatabase().query(table, columns, selection, selectionArgs, groupBy, having,
                    orderBy), mapper);
        } finally {
            closeSQLiteDatabase();
            lock.unlock();
        }
    }

    /**
     * sql ends with "IN": runs sql + "(?,?,...)" + " " + suffix, binding args, then inValues.
     */
    public <T> List<T> queryForInSQL(String sql, String[] args, String[] inValues, String suffix,
            MultiRowMapper<T> mapper) {
        return query(inSql(sql, inValues, suffix), inArgs(args, inValues), mapper);
    }

    public <K, V> Map<K, V> queryForInSQL(String sql, String[] args, String[] inValues, String suffix,
            MapRowMapper<K, V> mapper) {
        return query(inSql(sql, inValues, suffix), inArgs(args, inValues), mapper);
    }

    private static String inSql(String sql, String[] inValues, String suffix) {
        StringBuilder sb = new StringBuilder(sql).append('(');
        int n = inValues == null ? 0 : inValues.length;
        for (int i = 0; i < n; i++) {
            sb.append(i == 0 ? "?" : ",?");
        }
        sb.append(')');
        if (suffix != null) {
            sb.append(' ').append(suffix);
        }
        return sb.toString();
    }

    private static String[] inArgs(String[] args, String[] inValues) {
        List<String> all = new ArrayList<String>();
        if (args != null) {
            all.addAll(Arrays.asList(args));
        }
        if (inValues != null) {
            all.addAll(Arrays.asList(inValues));
        }
        return all.toArray(new String[all.size()]);
    }

    private static <T> List<T> mapAll(Cursor cursor, MultiRowMapper<T> mapper) {
        List<T> result = new ArrayList<T>();
        try {
            int rowNum = 0;
            while (cursor.moveToNext()) {
                result.add(mapper.mapRow(cursor, rowNum++));
            }
        } catch (SQLException e) {
            throw new RuntimeException(e);
        } finally {
            cursor.close();
        }
        return result;
    }

    private static <K, V> Map<K, V> mapAll(Cursor cursor, MapRowMapper<K, V> mapper) {
        Map<K, V> result = new LinkedHashMap<K, V>();
        try {
            int rowNum = 0;
            while (cursor.moveToNext()) {
                result.put(mapper.mapRowKey(cursor, rowNum), mapper.mapRowValue(cursor, rowNum));
                rowNum++;
            }
        } catch (SQLException e) {
            throw new RuntimeException(e);
        } finally {
            cursor.close();
        }
        return result;
    }

    /** Booleans become 1/0; null means no arguments. */
    private static Object[] toBindArgs(Object[] bindArgs) {
        if (bindArgs == null) {
            return new Object[0];
        }
        Object[] result = new Object[bindArgs.length];
        for (int i = 0; i < bindArgs.length; i++) {
            Object arg = bindArgs[i];
            result[i] = arg instanceof Boolean ? (((Boolean) arg) ? 1 : 0) : arg;
        }
        return result;
    }

    private static void debug(String sql, Object args) {
        if (DEBUG) {
            String text = args instanceof Object[] ? Arrays.toString((Object[]) args) : String.valueOf(args);
            Log.d(TAG, sql + " " + text);
        }
    }
}
