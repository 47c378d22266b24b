/*
 * Reads and writes rows of the account_user SQLite table, keyed by account_id, using the lock,
 * open and close helpers and update method inherited from BasicDao2. Methods that open the
 * database themselves take the shared lock first, then close the database and release the lock in
 * a finally block. Writes that first look up a row run inside a transaction that is marked
 * successful only after every step finishes, so an exception rolls the transaction back. Errors
 * are logged with LogUtils rather than thrown, and callers get an empty or partial result or no
 * change instead.
 */
package com.selmelia.wpchat.android.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selmelia.andframe.bigapple.db.BasicDao2;
import com.selmelia.andframe.bigapple.utils.DateUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.wpchat.android.entity.Account;
import com.selmelia.wpchat.android.util.LogUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 用户信息表-dao
 */
public class AccountDaoAdapter extends BasicDao2 {

    /**
     * Both statements are parameterized and passed to the inherited update with the new value
     * first and account_id second; score values go into the credit column.
     */
    private static final String UPDATE_SCORE_BY_ACCOUNTID = "UPDATE account_user SET credit=? WHERE account_id=?";
    private static final String UPDATE_PHOTOURL_BY_ACCOUNTID = "UPDATE account_user SET photo_url=? WHERE account_id=?";

    /**
     * The context argument is neither stored nor used; database access comes from the BasicDao2
     * members.
     */
    public AccountDaoAdapter(Context context) {
    }

    /**
     * Upserts a batch in one transaction: ids that already have a row are updated and the rest are
     * inserted. If two accounts share an id, the map keeps the later one, so only that one is
     * written. Example: for ids A and B where only A has a row, the query returns A, so A is
     * removed from the map and updated, and B, still in the map, is inserted.
     */
    public void addOrModifyAccountUsers(Account... accounts) {
        // Returning here, before the lock is taken, also keeps the IN list from shrinking to just
        // ")" when there are no accounts.
        if (Validators.isEmpty(accounts)) {
            return;
        }

        SQLiteDatabase sqliteDatabase = null;
        Cursor cursor = null;

        try {
            lock.lock();
            sqliteDatabase = openSQLiteDatabase();

            sqliteDatabase.beginTransaction();

            Map<String, Account> accountId2AccountMap = new HashMap<String, Account>();
            // Builds a literal IN list such as ('a','b'). Any single quote inside an id is doubled
            // so it stays inside its quotes, and the trailing comma is removed after the loop.
            StringBuilder inStr = new StringBuilder("(");
            for (Account account : accounts) {
                accountId2AccountMap.put(account.getAccountId(), account);
                inStr.append("'").append(String.valueOf(account.getAccountId()).replace("'", "''")).append("'").append(",");
            }
            inStr.deleteCharAt(inStr.length() - 1);
            inStr.append(")");

            cursor = sqliteDatabase.query("account_user", Account.getAllColumns(), "account_id IN" + inStr.toString(), null, null, null, null);
            while (cursor.moveToNext()) {
                String accountId = cursor.getString(cursor.getColumnIndex("account_id"));

                // Removing the matched account leaves only ids without a stored row in the map,
                // and the insert loop below uses those.
                Account account = accountId2AccountMap.remove(accountId);

                //如果账号已经存在，则更新账号信息
                ContentValues values = new ContentValues();
                // Only these columns are rewritten, and update_time is stamped with the current
                // time to the second; username and user_type are not in this list, so an existing
                // row keeps its values for them.
                values.put("ext_info", account.getExtInfo());
                values.put("real_name", account.getRealName());
                values.put("phone", account.getPhone());
                values.put("email", account.getEmail());
                values.put("update_time", DateUtils.date2StringBySecond(new Date()));
                values.put("photo_url", account.getPhotoUrl());
                values.put("balance", account.getBalance());
                values.put("star_level", account.getStarLevel());
                values.put("remark", account.getRemark());
                values.put("draw_password", account.getDrawPassword());
                values.put("credit", account.getCredit());
                values.put("code", account.getCode());
                sqliteDatabase.update("account_user", values, "account_id=?", new String[]{accountId});
            }

            //如果账号不存在，则插入新的数据
            for (Account account : accountId2AccountMap.values()) {
                sqliteDatabase.insert("account_user", null, account.toContentValues());
            }

            cursor.close();

            // This is reached only when every update and insert has succeeded. On an exception it
            // is skipped, and endTransaction in the finally block rolls everything back.
            sqliteDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            LogUtils.error(e);
        } finally {
            // Cleanup runs in reverse order of setup: cursor, then transaction, then database,
            // then lock, so the lock is released even after a failure.
            if (cursor != null) {
                cursor.close();
            }
            if (sqliteDatabase != null) {
                sqliteDatabase.endTransaction();
            }
            closeSQLiteDatabase();
            lock.unlock();
        }
    }

    /**
     * Loads full Account objects for the given ids and returns them keyed by account_id. An id
     * without a row is simply absent. Null or empty input returns an empty map without touching
     * the database. On an exception the map holds the rows read before it.
     */
    public Map<String, Account> getAccountUserMap(String... accountIds) {
        if (accountIds == null || accountIds.length == 0) {
            return new HashMap<String, Account>();
        }

        StringBuilder inSql = new StringBuilder("(");
        for (String accountId : accountIds) {
            inSql.append("'").append(String.valueOf(accountId).replace("'", "''")).append("'").append(",");
        }
        inSql.deleteCharAt(inSql.length() - 1);
        inSql.append(")");

        Map<String, Account> accountId2AccountUserMap = new HashMap<String, Account>();
        Cursor cursor = null;

        try {
            lock.lock();

            SQLiteDatabase sqliteDatabase = openSQLiteDatabase();

            cursor = sqliteDatabase.query("account_user", Account.getAllColumns(), "account_id IN" + inSql.toString(), null, null, null, null);

            while (cursor.moveToNext()) {
                Account account = new Account();
                account.setAccountId(cursor.getString(cursor.getColumnIndex("account_id")));
                account.setExtInfo(cursor.getString(cursor.getColumnIndex("ext_info")));
                account.setUsername(cursor.getString(cursor.getColumnIndex("username")));
                account.setRealName(cursor.getString(cursor.getColumnIndex("real_name")));
                account.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
                account.setEmail(cursor.getString(cursor.getColumnIndex("email")));
                account.setUserType(cursor.getInt(cursor.getColumnIndex("user_type")));
                // update_time is stored as text and is parsed back into a Date here.
                account.setUpdateTime(DateUtils.string2DateTime(cursor.getString(cursor.getColumnIndex("update_time"))));
                account.setPhotoUrl(cursor.getString(cursor.getColumnIndex("photo_url")));
                account.setBalance(cursor.getInt(cursor.getColumnIndex("balance")));
                account.setStarLevel(cursor.getInt(cursor.getColumnIndex("star_level")));
                account.setRemark(cursor.getString(cursor.getColumnIndex("remark")));
                account.setDrawPassword(cursor.getString(cursor.getColumnIndex("draw_password")));
                account.setCredit(cursor.getInt(cursor.getColumnIndex("credit")));
                account.setCode(cursor.getString(cursor.getColumnIndex("code")));
                accountId2AccountUserMap.put(account.getAccountId(), account);
            }

            cursor.close();
        } catch (Exception e) {
            LogUtils.error(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeSQLiteDatabase();
            lock.unlock();
        }
        return accountId2AccountUserMap;
    }

    /**
     * Returns the subset of the given ids that have a row in account_user. It uses no transaction
     * because it only reads. On an exception the set holds only the ids read before it.
     */
    public Set<String> getExistAccountIds(String... accountIds) {
        StringBuilder inStr = new StringBuilder("(");
        for (String id : accountIds) {
            inStr.append("'").append(String.valueOf(id).replace("'", "''")).append("'").append(",");
        }
        inStr.deleteCharAt(inStr.length() - 1);
        inStr.append(")");

        Set<String> set = new HashSet<String>();
        try {
            lock.lock();

            SQLiteDatabase sqliteDatabase = openSQLiteDatabase();

            // Only account_id is selected, since the result needs nothing else.
            Cursor cursor = sqliteDatabase.query("account_user",
                    new String[]{"account_id"},
                    "account_id IN" + inStr.toString(),
                    null, null, null, null);

            while (cursor.moveToNext()) {
                String id = cursor.getString(cursor.getColumnIndex("account_id"));
                set.add(id);
            }

            cursor.close();
        } catch (Exception e) {
            LogUtils.error(e);
        } finally {
            closeSQLiteDatabase();
            lock.unlock();
        }
        return set;
    }

    /**
     * Sets credit to the account's credit, but only when a row with that id exists; a missing
     * account is not inserted.
     */
    public void updateCreditByAccountId(Account account) {
        if (account == null) {
            return;
        }

        SQLiteDatabase sqliteDatabase = null;

        try {
            lock.lock();
            sqliteDatabase = openSQLiteDatabase();

            sqliteDatabase.beginTransaction();

            StringBuilder inStr = new StringBuilder("(");
            inStr.append("'").append(String.valueOf(account.getAccountId()).replace("'", "''")).append("'");
            inStr.append(")");
            // This query only tests that the row exists; the credit value it returns is never
            // read.
            Cursor cursor = sqliteDatabase.query("account_user", new String[]{"credit"},
                    "account_id IN" + inStr.toString(), null, null, null, null);

            if (cursor.moveToFirst()) {
                ContentValues values = new ContentValues();
                values.put("credit", account.getCredit());
                sqliteDatabase.update("account_user", values, "account_id=?",
                        new String[]{account.getAccountId()});
            }

            cursor.close();

            sqliteDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            LogUtils.error(e);
        } finally {
            if (sqliteDatabase != null) {
                sqliteDatabase.endTransaction();
            }
            closeSQLiteDatabase();
            lock.unlock();
        }
    }

    /**
     * Follows the same pattern as updateCreditByAccountId but writes the balance column.
     */
    public void updateBalanceByAccountId(Account account) {
        if (account == null) {
            return;
        }

        SQLiteDatabase sqliteDatabase = null;

        try {
            lock.lock();
            sqliteDatabase = openSQLiteDatabase();

            sqliteDatabase.beginTransaction();

            StringBuilder inStr = new StringBuilder("(");
            inStr.append("'").append(String.valueOf(account.getAccountId()).replace("'", "''")).append("'");
            inStr.append(")");
            Cursor cursor = sqliteDatabase.query("account_user", new String[]{"balance"},
                    "account_id IN" + inStr.toString(), null, null, null, null);

            if (cursor.moveToFirst()) {
                ContentValues values = new ContentValues();
                values.put("balance", account.getBalance());
                sqliteDatabase.update("account_user", values, "account_id=?",
                        new String[]{account.getAccountId()});
            }

            cursor.close();

            sqliteDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            LogUtils.error(e);
        } finally {
            if (sqliteDatabase != null) {
                sqliteDatabase.endTransaction();
            }
            closeSQLiteDatabase();
            lock.unlock();
        }
    }

    /**
     * Adds balance to the stored balance, reading and writing inside one transaction under the
     * lock. Example: a stored 100 plus a balance of 30 writes 130. Nothing changes when the id has
     * no row.
     */
    public void addBalanceByAccountId(String accountId, long balance) {
        if (Validators.isEmpty(accountId)) {
            return;
        }

        SQLiteDatabase sqliteDatabase = null;

        try {
            lock.lock();
            sqliteDatabase = openSQLiteDatabase();

            sqliteDatabase.beginTransaction();

            StringBuilder inStr = new StringBuilder("(");
            inStr.append("'").append(accountId.replace("'", "''")).append("'");
            inStr.append(")");
            Cursor cursor = sqliteDatabase.query("account_user", new String[]{"balance"},
                    "account_id IN" + inStr.toString(), null, null, null, null);

            if (cursor.moveToFirst()) {
                // The stored value is read as an int, and its sum with the long argument is
                // written as a long.
                int totalBalance = cursor.getInt(cursor.getColumnIndex("balance"));

                ContentValues values = new ContentValues();
                values.put("balance", totalBalance + balance);
                sqliteDatabase.update("account_user", values, "account_id=?",
                        new String[]{accountId});
            }

            cursor.close();

            sqliteDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            LogUtils.error(e);
        } finally {
            if (sqliteDatabase != null) {
                sqliteDatabase.endTransaction();
            }
            closeSQLiteDatabase();
            lock.unlock();
        }
    }

    /**
     * Adds score to the credit column in the same way addBalanceByAccountId adds to balance: a
     * stored 50 plus 5 writes 55.
     */
    public void addScoreByAccountId(String accountId, long score) {
        if (Validators.isEmpty(accountId)) {
            return;
        }

        SQLiteDatabase sqliteDatabase = null;

        try {
            lock.lock();
            sqliteDatabase = openSQLiteDatabase();

            sqliteDatabase.beginTransaction();

            StringBuilder inStr = new StringBuilder("(");
            inStr.append("'").append(accountId.replace("'", "''")).append("'");
            inStr.append(")");
            Cursor cursor = sqliteDatabase.query("account_user", new String[]{"credit"},
                    "account_id IN" + inStr.toString(), null, null, null, null);

            if (cursor.moveToFirst()) {
                int totalScore = cursor.getInt(cursor.getColumnIndex("credit"));

                ContentValues values = new ContentValues();
                values.put("credit", totalScore + score);
                sqliteDatabase.update("account_user", values, "account_id=?",
                        new String[]{accountId});
            }

            cursor.close();

            sqliteDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            LogUtils.error(e);
        } finally {
            if (sqliteDatabase != null) {
                sqliteDatabase.endTransaction();
            }
            closeSQLiteDatabase();
            lock.unlock();
        }
    }

    /**
     * Subtracts balance from the stored balance with no lower bound, so a stored 20 minus 30
     * writes -10.
     */
    public void minusBalanceByAccountId(String accountId, long balance) {
        if (Validators.isEmpty(accountId)) {
            return;
        }

        SQLiteDatabase sqliteDatabase = null;

        try {
            lock.lock();
            sqliteDatabase = openSQLiteDatabase();

            sqliteDatabase.beginTransaction();

            StringBuilder inStr = new StringBuilder("(");
            inStr.append("'").append(accountId.replace("'", "''")).append("'");
            inStr.append(")");
            Cursor cursor = sqliteDatabase.query("account_user", new String[]{"balance"},
                    "account_id IN" + inStr.toString(), null, null, null, null);

            if (cursor.moveToFirst()) {
                int totalBalance = cursor.getInt(cursor.getColumnIndex("balance"));

                ContentValues values = new ContentValues();
                values.put("balance", totalBalance - balance);
                sqliteDatabase.update("account_user", values, "account_id=?",
                        new String[]{accountId});
            }

            cursor.close();

            sqliteDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            LogUtils.error(e);
        } finally {
            if (sqliteDatabase != null) {
                sqliteDatabase.endTransaction();
            }
            closeSQLiteDatabase();
            lock.unlock();
        }
    }

    /**
     * Subtracts score from credit in the same way minusBalanceByAccountId subtracts from balance,
     * also with no lower bound.
     */
    public void minusScoreByAccountId(String accountId, long score) {
        if (Validators.isEmpty(accountId)) {
            return;
        }

        SQLiteDatabase sqliteDatabase = null;

        try {
            lock.lock();
            sqliteDatabase = openSQLiteDatabase();

            sqliteDatabase.beginTransaction();

            StringBuilder inStr = new StringBuilder("(");
            inStr.append("'").append(accountId.replace("'", "''")).append("'");
            inStr.append(")");
            Cursor cursor = sqliteDatabase.query("account_user", new String[]{"credit"},
                    "account_id IN" + inStr.toString(), null, null, null, null);

            if (cursor.moveToFirst()) {
                int totalScore = cursor.getInt(cursor.getColumnIndex("credit"));

                ContentValues values = new ContentValues();
                values.put("credit", totalScore - score);
                sqliteDatabase.update("account_user", values, "account_id=?",
                        new String[]{accountId});
            }

            cursor.close();

            sqliteDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            LogUtils.error(e);
        } finally {
            if (sqliteDatabase != null) {
                sqliteDatabase.endTransaction();
            }
            closeSQLiteDatabase();
            lock.unlock();
        }
    }

    /**
     * Overwrites balance with the given value instead of adding to it, and again only for an
     * existing row.
     */
    public void updateBalanceByAccountId(String accountId, long balance) {
        if (Validators.isEmpty(accountId)) {
            return;
        }

        SQLiteDatabase sqliteDatabase = null;

        try {
            lock.lock();
            sqliteDatabase = openSQLiteDatabase();

            sqliteDatabase.beginTransaction();

            StringBuilder inStr = new StringBuilder("(");
            inStr.append("'").append(accountId.replace("'", "''")).append("'");
            inStr.append(")");
            Cursor cursor = sqliteDatabase.query("account_user", new String[]{"balance"},
                    "account_id IN" + inStr.toString(), null, null, null, null);

            if (cursor.moveToFirst()) {
                ContentValues values = new ContentValues();
                values.put("balance", balance);
                sqliteDatabase.update("account_user", values, "account_id=?",
                        new String[]{accountId});
            }

            cursor.close();

            sqliteDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            LogUtils.error(e);
        } finally {
            if (sqliteDatabase != null) {
                sqliteDatabase.endTransaction();
            }
            closeSQLiteDatabase();
            lock.unlock();
        }
    }

    /**
     * Sets credit directly through the inherited update with no existence check; an UPDATE that
     * matches no row leaves the table unchanged.
     */
    public void updateScoreByAccountId(String accountId, long score) {
        if (Validators.isEmpty(accountId)) {
            return;
        }

        update(UPDATE_SCORE_BY_ACCOUNTID, new Object[]{score, accountId});
    }

    /**
     * Updates only real_name, remark, draw_password and star_level of an existing row. The
     * account's other fields are ignored, and a missing row is not inserted.
     */
    public void modifyAccount(Account account) {
        if (account == null) {
            return;
        }

        SQLiteDatabase sqliteDatabase = null;

        try {
            lock.lock();
            sqliteDatabase = openSQLiteDatabase();

            sqliteDatabase.beginTransaction();

            StringBuilder inStr = new StringBuilder("(");
            inStr.append("'").append(String.valueOf(account.getAccountId()).replace("'", "''")).append("'");
            inStr.append(")");
            // balance is selected only to test whether the row exists.
            Cursor cursor = sqliteDatabase.query("account_user", new String[]{"balance"},
                    "account_id IN" + inStr.toString(), null, null, null, null);

            if (cursor.moveToFirst()) {
                ContentValues values = new ContentValues();
                values.put("real_name", account.getRealName());
                values.put("remark", account.getRemark());
                values.put("draw_password", account.getDrawPassword());
                values.put("star_level", account.getStarLevel());
                sqliteDatabase.update("account_user", values, "account_id=?",
                        new String[]{account.getAccountId()});
            }

            cursor.close();

            sqliteDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            LogUtils.error(e);
        } finally {
            if (sqliteDatabase != null) {
                sqliteDatabase.endTransaction();
            }
            closeSQLiteDatabase();
            lock.unlock();
        }
    }

    /**
     * Like updateScoreByAccountId, this relies on the inherited update and skips only an empty id;
     * photoUrl itself is not checked.
     */
    public void updatePhotoUrlByAccountId(String accountId, String photoUrl) {
        if (Validators.isEmpty(accountId)) {
            return;
        }

        update(UPDATE_PHOTOURL_BY_ACCOUNTID, new Object[]{photoUrl, accountId});
    }

}
