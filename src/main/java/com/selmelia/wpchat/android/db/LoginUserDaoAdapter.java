/*
 * Stores the accounts that have signed in on this device in the login_user table, keyed by
 * region_id plus username. Each write goes through the BasicDao2 helpers insert, update or delete.
 * Each read takes the inherited lock, opens the database, copies every row into a LoginUser, then
 * closes the cursor and database and releases the lock in finally. List reads come back sorted by
 * modify_time, descending.
 */
package com.selmelia.wpchat.android.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selmelia.andframe.bigapple.db.BasicDao2;
import com.selmelia.andframe.bigapple.utils.DateUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.wpchat.android.entity.LoginUser;
import com.selmelia.wpchat.android.util.LogUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 系统用户登陆账号记录表（在本机登录时，需要单独进行记录该账号及登陆时间）
 *
 */
public class LoginUserDaoAdapter extends BasicDao2 {

    public LoginUserDaoAdapter(Context context){
    }

    /**
     * A null user is ignored. The row is built entirely from user.toContentValues(), and no
     * duplicate check is made here.
     */
    public void addLoginUser(LoginUser user) {
        if (user != null) {
            insert("login_user", null, user.toContentValues());
        }
    }

    /**
     * Removes only the row that matches both region and username, so the same username under
     * another region is kept.
     */
    public void removeLoginUser(String regionId, String userName) {
        delete("login_user", "region_id=? AND username=?", new String[] { regionId, userName });
    }

    /**
     * Finds the row by the user's region and username and rewrites only password, auto_login and
     * modify_time, so creation_time and account_code keep their stored values. A null user or no
     * matching row changes nothing.
     */
    public void modifyLoginUser(LoginUser user) {
        if (user != null) {
            ContentValues contentValues = new ContentValues();

            contentValues.put("password", user.getPassword());
            contentValues.put("auto_login", user.isAutoLogin());
            // Setting modify_time to now, at second precision, moves this account toward the front
            // of both list reads, which sort on this column descending.
            contentValues.put("modify_time", DateUtils.date2StringBySecond(new Date()));

            update("login_user", contentValues, "region_id=? AND username=?", new String[] { user.getRegionId(), user.getUsername() });
        }
    }

    /**
     * 根据区域ID获取所有登陆用户
     * 
     * @param regionId
     * @return
     */
    public List<LoginUser> getLoginUsers(String regionId) {
        List<LoginUser> loginUsers = new ArrayList<LoginUser>();
        Cursor cursor = null;

        try {
            // The lock is taken before the database is opened and released last in finally, so
            // opening, querying and closing run as one step against other holders of the same
            // lock.
            lock.lock();

            SQLiteDatabase sqliteDatabase = openSQLiteDatabase();

            cursor = sqliteDatabase.query("login_user", LoginUser.getAllColumns(), "region_id=?", new String[] { regionId }, null, null, "modify_time desc");

            while (cursor.moveToNext()) {
                LoginUser loginUser = new LoginUser();
                loginUser.setRegionId(cursor.getString(cursor.getColumnIndex("region_id")));
                loginUser.setUsername(cursor.getString(cursor.getColumnIndex("username")));
                loginUser.setPassword(cursor.getString(cursor.getColumnIndex("password")));
                // Any non-zero stored value reads as true: 1 or 2 both give autoLogin true, and
                // only 0 gives false.
                loginUser.setAutoLogin(cursor.getInt(cursor.getColumnIndex("auto_login")) != 0);
                loginUser.setCreationTime(DateUtils.string2DateTime(cursor.getString(cursor.getColumnIndex("creation_time"))));
                loginUser.setModifyTime(DateUtils.string2DateTime(cursor.getString(cursor.getColumnIndex("modify_time"))));
                loginUser.setAccountCode(cursor.getString(cursor.getColumnIndex("account_code")));

                loginUsers.add(loginUser);
            }

            cursor.close();
        } catch (Exception e) {
            LogUtils.error(e);
        } finally {
            // This also closes the cursor when an exception skipped the close above. On any error
            // the list built so far, possibly empty, is returned instead of an exception.
            if (cursor != null) cursor.close();
            closeSQLiteDatabase();
            lock.unlock();
        }

        return loginUsers;
    }

    /**
     * Uses the same row mapping and order as getLoginUsers but has no region filter, so accounts
     * from every region share one list.
     */
    public List<LoginUser> getAllLoginUsers() {
        List<LoginUser> loginUsers = new ArrayList<LoginUser>();
        Cursor cursor = null;

        try {
            lock.lock();

            SQLiteDatabase sqliteDatabase = openSQLiteDatabase();

            cursor = sqliteDatabase.query("login_user", LoginUser.getAllColumns(), null, null, null, null, "modify_time desc");

            while (cursor.moveToNext()) {
                LoginUser loginUser = new LoginUser();
                loginUser.setRegionId(cursor.getString(cursor.getColumnIndex("region_id")));
                loginUser.setUsername(cursor.getString(cursor.getColumnIndex("username")));
                loginUser.setPassword(cursor.getString(cursor.getColumnIndex("password")));
                loginUser.setAutoLogin(cursor.getInt(cursor.getColumnIndex("auto_login")) != 0);
                loginUser.setCreationTime(DateUtils.string2DateTime(cursor.getString(cursor.getColumnIndex("creation_time"))));
                loginUser.setModifyTime(DateUtils.string2DateTime(cursor.getString(cursor.getColumnIndex("modify_time"))));
                loginUser.setAccountCode(cursor.getString(cursor.getColumnIndex("account_code")));

                loginUsers.add(loginUser);
            }

            cursor.close();
        } catch (Exception e) {
            LogUtils.error(e);
        } finally {
            if (cursor != null) cursor.close();
            closeSQLiteDatabase();
            lock.unlock();
        }

        return loginUsers;
    }

    /**
     * Returns the first row that matches region and username. It returns null when no row matches
     * or when the query fails, because the exception is only logged.
     */
    public LoginUser getLoginUser(String regionId, String userName) {
        LoginUser loginUser = null;
        Cursor cursor = null;
        try {
            lock.lock();
            SQLiteDatabase sqliteDatabase = openSQLiteDatabase();
            cursor = sqliteDatabase.query("login_user", LoginUser.getAllColumns(), "region_id=? AND username=?", new String[] { regionId, userName }, null, null, null);

            if (cursor.moveToFirst()) {
                loginUser = new LoginUser();
                loginUser.setRegionId(cursor.getString(cursor.getColumnIndex("region_id")));
                loginUser.setUsername(cursor.getString(cursor.getColumnIndex("username")));
                loginUser.setPassword(cursor.getString(cursor.getColumnIndex("password")));
                loginUser.setAutoLogin(cursor.getInt(cursor.getColumnIndex("auto_login")) != 0);
                loginUser.setCreationTime(DateUtils.string2DateTime(cursor.getString(cursor.getColumnIndex("creation_time"))));
                loginUser.setModifyTime(DateUtils.string2DateTime(cursor.getString(cursor.getColumnIndex("modify_time"))));
                loginUser.setAccountCode(cursor.getString(cursor.getColumnIndex("account_code")));
            }

            cursor.close();
        } catch (Exception e) {
            LogUtils.error(e);
        } finally {
            if (cursor != null) cursor.close();
            closeSQLiteDatabase();
            lock.unlock();
        }
        return loginUser;
    }

    /**
     * A null where clause deletes every row of login_user across all regions.
     */
    public void deleteAllLoginUser() {
        delete("login_user", null, null);
    }

    /**
     * Matches on username alone, so the password changes in every region that has this username,
     * and modify_time is left as it is. When Validators.isEmpty reports the password empty,
     * nothing is written.
     */
    public void modifyLoginUserPassword(String username, String password) {
        if (!Validators.isEmpty(password)) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("password", password);
            update("login_user", contentValues, "username=?", new String[] { username });
        }
    }

    /**
     * Also matches username in every region, but here the guard is on the username: an empty
     * username writes nothing.
     */
    public void modifyLoginUserAutoLogin(boolean isAutoLogin, String username) {
        if (!Validators.isEmpty(username)) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("auto_login", isAutoLogin);
            update("login_user", contentValues, "username=?", new String[] { username });
        }
    }
}
