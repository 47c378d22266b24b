/*
 * Reads and writes a user's friend rows. Each row pairs an account id with one friend account id
 * and a friend_hash. Single adds and deletes use the base class's query and update helpers. A full
 * replacement deletes and reinserts the whole list in one transaction under the base class's lock.
 * The hash for a replacement is computed from the sorted, de-duplicated ids, so every row it
 * writes carries the same value. An empty account id makes the reads here return empty results and
 * the writes do nothing.
 */
package com.selmelia.wpchat.android.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selmelia.andframe.bigapple.db.BasicDao2;
import com.selmelia.andframe.bigapple.db.callback.MultiRowMapper;
import com.selmelia.andframe.bigapple.db.callback.SingleRowMapper;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.wpchat.android.entity.friend.Friend;
import com.selmelia.wpchat.android.util.LogUtils;
import com.selmelia.wpchat.android.util.SecurityUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * DAO for the friend table (account_id, friend_account_id, friend_hash).
 */
public class FriendDaoAdapter extends BasicDao2 {

    /** 没有好友时的标识 */
    private static final String EMPTY_FRIEND_HASH = "00000000000000000000000000000000";

    /**
     * This insert stores whatever hash it is given. addFriend passes the friend's own hash, while
     * updateFriendListByAccountId passes one computed for the new list.
     */
    private static final String INSERT_FRIEND = "INSERT INTO friend(account_id, friend_account_id, friend_hash) VALUES(?,?,?)";

    private static final String DELETE_FRIEND_BY_ACCOUNTID = "DELETE FROM friend WHERE account_id=?";

    private static final String DELETE_FRIEND_BY_ACCOUNTID_AND_FRIENDACCOUNTID = "DELETE FROM friend WHERE account_id=? AND friend_account_id=?";

    private static final String FIND_FRIENDLIST_BY_ACCOUNTID = "SELECT account_id, friend_account_id, friend_hash FROM friend WHERE account_id=?";

    private static final String FIND_FRIEND_COUNT_BY_ACCOUNTID_AND_FRIENDACCOUNTID = "SELECT count(*) num FROM friend WHERE account_id=? AND friend_account_id=?";

    public FriendDaoAdapter(Context context) {
    }

    /**
     * 好友ID列表
     *
     * @param accountId
     * @param isExcludeSelf 为 true 时列表中不含本人
     */
    public List<String> getFriendAccountIdListByAccountId(String accountId, boolean isExcludeSelf) {
        // Repeated friend ids are collapsed with a contains check, so the result keeps the order
        // in which each id is first seen.
        List<String> result = new ArrayList<String>();
        for (Friend friend : getFriendListByAccountId(accountId)) {
            String friendAccountId = friend.getFriendAccountId();
            // Example: for account a with rows b, a, b and isExcludeSelf true, the result is [b].
            // With isExcludeSelf false, the result is [b, a].
            if (isExcludeSelf && accountId.equals(friendAccountId)) {
                continue;
            }
            if (!result.contains(friendAccountId)) {
                result.add(friendAccountId);
            }
        }
        return result;
    }

    /**
     * 是否好友
     */
    public boolean isFriendByAccoutIdAndFriendAccountId(String accountId, String friendAccountId) {
        if (Validators.isEmpty(accountId) || Validators.isEmpty(friendAccountId)) {
            return false;
        }
        // This query counts matching rows instead of loading them, and the num alias is read back
        // by name in the mapper.
        Integer num = query(FIND_FRIEND_COUNT_BY_ACCOUNTID_AND_FRIENDACCOUNTID, new String[] { accountId, friendAccountId },
                new SingleRowMapper<Integer>() {
                    @Override
                    public Integer mapRow(Cursor rs) throws SQLException {
                        return rs.getInt(rs.getColumnIndex("num"));
                    }
                });
        // A null count is treated the same as zero, meaning not a friend.
        return num != null && num > 0;
    }

    /**
     * 添加好友，已是好友则不再添加
     */
    public void addFriend(Friend friend) {
        if (friend == null || Validators.isEmpty(friend.getAccountId()) || Validators.isEmpty(friend.getFriendAccountId())) {
            return;
        }
        // This check comes before the insert, so repeated calls for the same pair leave one row.
        if (isFriendByAccoutIdAndFriendAccountId(friend.getAccountId(), friend.getFriendAccountId())) {
            return;
        }
        update(INSERT_FRIEND, new Object[] { friend.getAccountId(), friend.getFriendAccountId(), friend.getFriendHash() });
    }

    /**
     * 删除好友
     */
    public void deleteFriendByAccountIdAndFriendAccountId(String accountId, String friendAccountId) {
        if (Validators.isEmpty(accountId) || Validators.isEmpty(friendAccountId)) {
            return;
        }
        update(DELETE_FRIEND_BY_ACCOUNTID_AND_FRIENDACCOUNTID, new Object[] { accountId, friendAccountId });
    }

    /**
     * 本人的所有好友记录
     */
    public List<Friend> getFriendListByAccountId(String accountId) {
        if (Validators.isEmpty(accountId)) {
            return new ArrayList<Friend>();
        }
        // Rows are mapped by column name through the Friend column constants, so the SELECT list
        // and those constants must name the same columns.
        return query(FIND_FRIENDLIST_BY_ACCOUNTID, new String[] { accountId }, new MultiRowMapper<Friend>() {
            @Override
            public Friend mapRow(Cursor rs, int rowNum) throws SQLException {
                Friend friend = new Friend();
                friend.setAccountId(rs.getString(rs.getColumnIndex(Friend.ACCOUNT_ID)));
                friend.setFriendAccountId(rs.getString(rs.getColumnIndex(Friend.FRIEND_ACCOUNT_ID)));
                friend.setFriendHash(rs.getString(rs.getColumnIndex(Friend.FRIEND_HASH)));
                return friend;
            }
        });
    }

    /**
     * 用服务器返回的好友ID列表替换本人的所有好友记录。<br/>
     * 每条记录的 friend_hash 为整个列表的标识：好友ID升序后以“,”连接，再取 MD5（32 位小写）；
     * 列表为空时不留记录（查询好友时发送 32 个 0）。
     */
    public void updateFriendListByAccountId(String accountId, List<String> friendAccountIdList) {
        if (Validators.isEmpty(accountId)) {
            return;
        }
        // Repeated and blank ids are dropped, keeping first-seen order. For example, [b, a, b]
        // becomes [b, a].
        List<String> idList = new ArrayList<String>();
        if (friendAccountIdList != null) {
            for (String id : friendAccountIdList) {
                if (!Validators.isEmpty(id) && !idList.contains(id)) {
                    idList.add(id);
                }
            }
        }
        // The hash is computed before the lock is taken, so the lock covers only database work.
        String friendHash = getFriendHash(idList);

        SQLiteDatabase sqliteDatabase = null;
        try {
            // The lock is taken before the database is opened. It is released last in finally,
            // after the database is closed.
            lock.lock();
            sqliteDatabase = openSQLiteDatabase();
            sqliteDatabase.beginTransaction();
            // The account's old rows are deleted and the new ones inserted in a single
            // transaction. Any exception before setTransactionSuccessful is logged, and
            // endTransaction then rolls back the delete as well, leaving the old rows.
            sqliteDatabase.execSQL(DELETE_FRIEND_BY_ACCOUNTID, new Object[] { accountId });
            for (String friendAccountId : idList) {
                sqliteDatabase.execSQL(INSERT_FRIEND, new Object[] { accountId, friendAccountId, friendHash });
            }
            sqliteDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            LogUtils.error(e);
        } finally {
            // sqliteDatabase is still null when opening failed, and then no transaction was begun
            // that would need ending.
            if (sqliteDatabase != null) {
                sqliteDatabase.endTransaction();
            }
            closeSQLiteDatabase();
            lock.unlock();
        }
    }

    /**
     * 好友列表的标识
     */
    private static String getFriendHash(List<String> friendAccountIdList) {
        // An empty list returns the EMPTY_FRIEND_HASH constant without hashing. The replacement
        // then inserts no rows, so that value is not stored by updateFriendListByAccountId.
        if (Validators.isEmpty(friendAccountIdList)) {
            return EMPTY_FRIEND_HASH;
        }
        // A copy is sorted, so the hash does not depend on the order the ids arrived in, and the
        // caller's list is not reordered. For example, [c, a, b] is joined as "a,b,c" before MD5.
        List<String> sortedList = new ArrayList<String>(friendAccountIdList);
        Collections.sort(sortedList);
        return SecurityUtils.encodeByMD5(StringUtils.join(sortedList, ","));
    }

}
