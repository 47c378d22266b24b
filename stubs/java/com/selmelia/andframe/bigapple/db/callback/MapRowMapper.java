// Stand-in for the andframe library (not published): written from its callers in this app.
package com.selmelia.andframe.bigapple.db.callback;

import android.database.Cursor;

import java.sql.SQLException;

/** Maps each row of a query to a map key and value. */
public interface MapRowMapper<K, V> {

    K mapRowKey(Cursor cursor, int rowNum) throws SQLException;

    V mapRowValue(Cursor cursor, int rowNum) throws SQLException;
}
