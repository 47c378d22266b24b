/*
 * Stores the friend requests an account has received and reads them back with the newest first.
 * Reads map each row by column name into a FriendRequest and parse the stored creation time into a
 * date. Updates and deletes are keyed by the receiving account id and the sender id, and they are
 * skipped when a required id is empty. removeAndAddFriendRequest replaces any earlier request from
 * the same sender by deleting and inserting in one transaction, under the base class's lock.
 */
package com.selmelia.wpchat.android.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selmelia.andframe.bigapple.db.BasicDao2;
import com.selmelia.andframe.bigapple.db.callback.MultiRowMapper;
import com.selmelia.andframe.bigapple.utils.DateUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.wpchat.android.entity.friend.FriendRequest;
import com.selmelia.wpchat.android.util.LogUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * DAO for the friend_request table; a request is addressed by account_id and from_account_id.
 */
public class FriendRequestDaoAdapter extends BasicDao2 {

    /**
     * The sort happens in SQL on the stored creation_time column, before the mapper parses it into
     * a date.
     */
    private static final String FIND_FRIENDREQUESTLIST_BY_ACCOUNTID = "SELECT id, account_id, from_account_id, state, verify_message, creation_time, is_read "
            + "FROM friend_request WHERE account_id=? ORDER BY creation_time DESC";

    private static final String UPDATE_STATE_BY_ACCOUNTID_AND_FROMACCOUNTID = "UPDATE friend_request SET state=? WHERE account_id=? AND from_account_id=?";

    private static final String UPDATE_ISREAD_BY_ACCOUNTID_AND_FROMACCOUNTID = "UPDATE friend_request SET is_read=? WHERE account_id=? AND from_account_id=?";

    private static final String DELETE_BY_ACCOUNTID = "DELETE FROM friend_request WHERE account_id=?";

    private static final String DELETE_BY_ACCOUNTID_AND_FROMACCOUNTID = "DELETE FROM friend_request WHERE account_id=? AND from_account_id=?";

    public FriendRequestDaoAdapter(Context context) {
    }

    /**
     * 本人收到的好友请求，新的在前
     */
    public List<FriendRequest> getFriendRequestListByAccountId(String accountId) {
        // An empty account id returns a new empty list without running the query.
        if (Validators.isEmpty(accountId)) {
            return new ArrayList<FriendRequest>();
        }
        return query(FIND_FRIENDREQUESTLIST_BY_ACCOUNTID, new String[] { accountId }, new MultiRowMapper<FriendRequest>() {
            @Override
            public FriendRequest mapRow(Cursor rs, int rowNum) throws SQLException {
                FriendRequest friendRequest = new FriendRequest();
                friendRequest.setId(rs.getString(rs.getColumnIndex(FriendRequest.ID)));
                friendRequest.setAccountId(rs.getString(rs.getColumnIndex(FriendRequest.ACCOUNT_ID)));
                friendRequest.setFromAccountId(rs.getString(rs.getColumnIndex(FriendRequest.FROM_ACCOUNT_ID)));
                friendRequest.setState(rs.getInt(rs.getColumnIndex(FriendRequest.STATE)));
                friendRequest.setVerifyMessage(rs.getString(rs.getColumnIndex(FriendRequest.VERITY_MESSAGE)));
                // The stored time is read as a string and converted by DateUtils.string2DateTime,
                // so it must be in a format that method parses.
                friendRequest.setCreationTime(DateUtils.string2DateTime(rs.getString(rs.getColumnIndex(FriendRequest.CREATION_TIME))));
                friendRequest.setIsRead(rs.getInt(rs.getColumnIndex(FriendRequest.IS_READ)));
                return friendRequest;
            }
        });
    }

    /**
     * 修改好友请求的状态
     */
    public void updateFriendRequestStateByAccountIdAndFromAccountId(int state, String accountId, String fromAccountId) {
        if (Validators.isEmpty(accountId) || Validators.isEmpty(fromAccountId)) {
            return;
        }
        // Every row matching this receiver and sender gets the new state, so duplicate rows from
        // one sender change together.
        update(UPDATE_STATE_BY_ACCOUNTID_AND_FROMACCOUNTID, new Object[] { state, accountId, fromAccountId });
    }

    /**
     * 修改好友请求的已读标志（0 未读，1 已读）
     */
    public void updateFriendRequestIsReadByAccountIdAndFromAccountId(int isRead, String accountId, String fromAccountId) {
        if (Validators.isEmpty(accountId) || Validators.isEmpty(fromAccountId)) {
            return;
        }
        // As with the state update, all rows for this receiver and sender are marked together.
        update(UPDATE_ISREAD_BY_ACCOUNTID_AND_FROMACCOUNTID, new Object[] { isRead, accountId, fromAccountId });
    }

    /**
     * 清空本人的好友请求
     */
    public void removeFriendRequestByAccountId(String accountId) {
        if (Validators.isEmpty(accountId)) {
            return;
        }
        // This removes every request the account has received, whoever sent it.
        update(DELETE_BY_ACCOUNTID, new Object[] { accountId });
    }

    /**
     * 删除某人发来的好友请求
     */
    public void removeFriendRequestByAccountIdAndFromAccountId(String accountId, String fromAccountId) {
        if (Validators.isEmpty(accountId) || Validators.isEmpty(fromAccountId)) {
            return;
        }
        update(DELETE_BY_ACCOUNTID_AND_FROMACCOUNTID, new Object[] { accountId, fromAccountId });
    }

    /**
     * 先删除同一人发来的请求，再添加，同一人只保留最新的一条
     */
    public void removeAndAddFriendRequest(FriendRequest friendRequest) {
        // Only a null request or an empty receiver id aborts the call here.
        if (friendRequest == null || Validators.isEmpty(friendRequest.getAccountId())) {
            return;
        }
        SQLiteDatabase sqliteDatabase = null;
        try {
            lock.lock();
            sqliteDatabase = openSQLiteDatabase();
            sqliteDatabase.beginTransaction();
            // This delete uses the same receiver-and-sender condition as
            // DELETE_BY_ACCOUNTID_AND_FROMACCOUNTID, with the request's own ids as arguments.
            sqliteDatabase.delete(FriendRequest.TABLE_NAME, "account_id=? AND from_account_id=?",
                    new String[] { friendRequest.getAccountId(), friendRequest.getFromAccountId() });
            // Any exception thrown before setTransactionSuccessful is logged, and endTransaction
            // then rolls back the delete as well.
            sqliteDatabase.insert(FriendRequest.TABLE_NAME, null, friendRequest.toContentValues());
            sqliteDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            LogUtils.error(e);
        } finally {
            if (sqliteDatabase != null) {
                sqliteDatabase.endTransaction();
            }
            // The database is closed and then the lock is released, the reverse of the order in
            // which they were acquired, on every path.
            closeSQLiteDatabase();
            lock.unlock();
        }
    }

}
