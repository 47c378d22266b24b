// Stand-in for the andframe library (not published): written from its callers in this app.
package com.selmelia.andframe.bigapple.db.helper;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds "baseSql WHERE c1 AND c2 ..." from the conditions that are switched on, collecting their args.
 */
public class SqlCreator {

    private final StringBuilder sql;
    private final List<String> args = new ArrayList<String>();
    private boolean hasWhere;

    /**
     * @param hasWhere true when baseSql already has a WHERE clause
     */
    public SqlCreator(String baseSql, boolean hasWhere) {
        this.sql = new StringBuilder(baseSql);
        this.hasWhere = hasWhere;
    }

    /**
     * Adds the condition (with one "?" bound to arg) only when include is true.
     */
    public void and(String condition, String arg, boolean include) {
        if (!include) {
            return;
        }
        sql.append(hasWhere ? " AND " : " WHERE ").append(condition);
        hasWhere = true;
        args.add(arg);
    }

    public String getSQL() {
        return sql.toString();
    }

    public String[] getArgs() {
        return args.toArray(new String[args.size()]);
    }
}
