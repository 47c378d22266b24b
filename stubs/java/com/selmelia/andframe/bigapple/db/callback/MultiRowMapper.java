// Stand-in for the andframe library (not published): written from its callers in this app.
package com.selmelia.andframe.bigapple.db.callback;

import android.database.Cursor;

import java.sql.SQLException;

/** Maps one row of a multi-row query (called once per row, in cursor order). */
public interface MultiRowMapper<T> {

    T mapRow(Cursor cursor, int rowNum) throws SQLException;
}
