// Stand-in for the andframe library (not published): written from its callers in this app.
package com.selmelia.andframe.bigapple.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Owns the app's one SQLiteOpenHelper. The schema is the classpath resource "/" + dbName + ".sql":
 * its statements (split on ';', lines starting with "--" ignored) run on create and on upgrade.
 */
public class DBHelper extends SQLiteOpenHelper {

    private static DBHelper instance;

    private final String dbName;

    private DBHelper(Context context, String dbName, int version) {
        super(context, dbName, null, version);
        this.dbName = dbName;
    }

    public static synchronized void init(int version, String dbName, Context context) {
        instance = new DBHelper(context.getApplicationContext(), dbName, version);
    }

    public static synchronized SQLiteOpenHelper getSQLiteOpenHelper() {
        if (instance == null) {
            throw new IllegalStateException("DBHelper.init has not been called");
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        runSqlFile(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        runSqlFile(db);
    }

    private void runSqlFile(SQLiteDatabase db) {
        String resource = "/" + dbName + ".sql";
        StringBuilder sql = new StringBuilder();
        try (InputStream in = DBHelper.class.getResourceAsStream(resource)) {
            if (in == null) {
                throw new IllegalStateException("missing schema resource " + resource);
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            String line;
            while ((line = reader.readLine()) != null) {
                if (!line.trim().startsWith("--")) {
                    sql.append(line).append('\n');
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + resource, e);
        }
        for (String statement : sql.toString().split(";")) {
            if (statement.trim().length() > 0) {
                db.execSQL(statement);
            }
        }
    }
}
