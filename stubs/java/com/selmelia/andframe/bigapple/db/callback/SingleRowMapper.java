// Stand-in for the andframe library (not published): written from its callers in this app.
package com.selmelia.andframe.bigapple.db.callback;

import android.database.Cursor;

import java.sql.SQLException;

/** Maps the first row of a query. */
public interface SingleRowMapper<T> {

    T mapRow(Cursor cursor) throws SQLException;
}
