/*
 * Stores friend requests in new_friend, keyed by the owner's account_id and the requester's
 * newfri_account_id, with a phone, an integer state and an is_read flag. Batch inserts and deletes
 * turn each entity into an Object array whose order matches the placeholders of a fixed SQL
 * string, then hand the list to the inherited updateBatch. Single-row changes and counts use fixed
 * SQL or build a statement with SqlCreator. Reads map cursor rows back into NewFriend by column
 * name. Most methods skip all work when a required id is empty.
 */
package com.selmelia.wpchat.android.db;

import android.content.Context;
import android.database.Cursor;

import com.selmelia.andframe.bigapple.db.BasicDao2;
import com.selmelia.andframe.bigapple.db.callback.MultiRowMapper;
import com.selmelia.andframe.bigapple.db.callback.SingleRowMapper;
import com.selmelia.andframe.bigapple.db.helper.SqlCreator;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.wpchat.android.entity.friend.NewFriend;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class NewFriendDao extends BasicDao2 {
	
	private static final String INSERT_NEWFRIEND = "INSERT INTO new_friend(account_id, newfri_account_id,newfri_phone, state, is_read) VALUES(?,?,?,?,?)";

	private static final String DELETE_NEWPRIEND = "DELETE FROM new_friend";
	
	private static final String DELETE_NEWFRINED_BY_ACCOUNTID_FRIACCOUNTID_BATCH = "DELETE FROM new_friend WHERE account_id=? AND newfri_account_id=?";
	
	private static final String UPDATE_STATE_BY_ACCOUNTID_NEWFRIACCOUNTID = "UPDATE new_friend SET state=? WHERE account_id=? AND newfri_account_id=?";
	
	private static final String UPDATE_ISREAD_BY_ACCOUNTID = "UPDATE new_friend SET is_read=1 WHERE account_id=?";
	
	private static final String FIND_NEWFRIENDLIST_BY_ACCOUNTID = "SELECT account_id,newfri_account_id,newfri_phone,state,is_read FROM new_friend WHERE account_id=?";
	
	private static final String FIND_NEWFRIENDLIST_COUNT = "SELECT count(*) num FROM new_friend";
	
	public NewFriendDao(Context context) {
	}
	public void insertNewFrindBatch(List<NewFriend> newFriendList) {
		if(Validators.isEmpty(newFriendList)){
			return;
		}
		List<Object[]> datasList = new ArrayList<Object[]>();
		for (NewFriend nf : newFriendList) {
			// The order here must match the column list of INSERT_NEWFRIEND: account, friend
			// account, phone, state, is_read.
			Object[] datas = new Object[] {
					nf.getAccountId(),
					nf.getNewFriAccountId(),
					nf.getNewFriPhone(),
					nf.getState(),
					nf.getIsRead()};
			datasList.add(datas);
		}
		String sql = INSERT_NEWFRIEND;
		updateBatch(sql, datasList);
	}
	
	public void deleteByAccountIdAndNewFriendAcountIdBatch(
			List<NewFriend> newFriendList) {
		if(Validators.isEmpty(newFriendList)){
			return;
		}
		List<Object[]> datasList = new ArrayList<Object[]>();
		for (NewFriend nf : newFriendList) {
			// Two values are bound to account_id and newfri_account_id in that order, so each
			// entity removes the rows of its own pair.
			Object[] datas = new Object[] {
					nf.getAccountId(),
					nf.getNewFriAccountId()};
			datasList.add(datas);
		}
		String sql = DELETE_NEWFRINED_BY_ACCOUNTID_FRIACCOUNTID_BATCH;
		updateBatch(sql, datasList);
	}

	public void deleteNewFrind(String accountId,
			String newfriAccountId) {
		if(!Validators.isEmpty(accountId)){
			SqlCreator sqlCreator = new SqlCreator(DELETE_NEWPRIEND,false);
			sqlCreator.and("account_id = ?", accountId,true);
			// The flag passed with the account_id condition is always true, while the flag for
			// newfri_account_id is false when that id is empty.
			sqlCreator.and("newfri_account_id = ?", newfriAccountId,!Validators.isEmpty(newfriAccountId));
			update(sqlCreator.getSQL(), sqlCreator.getArgs());
		}
	}

	public void updateAreadyRead(String accountId) {
		if(!Validators.isEmpty(accountId)){
			// Sets is_read to 1 on every request row of the account, whatever its state.
			update(UPDATE_ISREAD_BY_ACCOUNTID,new Object[]{accountId});
		}
	}

	public List<NewFriend> findNewFriendList(String accountId) {
		if(Validators.isEmpty(accountId)){
			return new ArrayList<NewFriend>();
		}
		// An empty accountId yields a new empty list without querying; otherwise each row is
		// mapped using the names in the select list of FIND_NEWFRIENDLIST_BY_ACCOUNTID.
		return query(FIND_NEWFRIENDLIST_BY_ACCOUNTID, new String[]{accountId},
				new MultiRowMapper<NewFriend>() {

					@Override
					public NewFriend mapRow(Cursor rs, int rowNum)
							throws SQLException {
						NewFriend newFriend = new NewFriend();
						newFriend.setAccountId(rs.getString(rs
								.getColumnIndex("account_id")));
						newFriend.setNewFriAccountId(rs.getString(rs
								.getColumnIndex("newfri_account_id")));
						newFriend.setState(rs.getInt(rs.getColumnIndex("state")));
						newFriend.setIsRead(rs.getInt(rs.getColumnIndex("is_read")));
						newFriend.setNewFriPhone(rs.getString(rs.getColumnIndex("newfri_phone")));
						
						return newFriend;
					}

				});
	}

	public int findUnreadCount(String accountId,int is_read) {
		int result = 0;
		if(!Validators.isEmpty(accountId)){
			SqlCreator sqlCreator = new SqlCreator(FIND_NEWFRIENDLIST_COUNT,false);
			sqlCreator.and("account_id=?", accountId,true);
			// Passing -1 for is_read makes this condition's flag false; any other value is bound
			// as its string form, for example 0 becomes "0".
			sqlCreator.and("is_read=?", String.valueOf(is_read), -1 != is_read);//0:未读
			result = query(sqlCreator.getSQL(), sqlCreator.getArgs(), new SingleRowMapper<Integer>() {
						@Override
						public Integer mapRow(Cursor rs) throws SQLException {
							// Reads the count through the alias num given in
							// FIND_NEWFRIENDLIST_COUNT.
							return rs.getInt(rs.getColumnIndex("num"));
						}
			});
		}
		// Stays 0 when accountId is empty, since no query is run.
		return result;
	}

	public void updateState(String accountId, String newFriAccountId, int state) {
		if(!Validators.isEmpty(accountId) && !Validators.isEmpty(newFriAccountId)){
			// Arguments follow the placeholder order of the UPDATE statement: state first, then
			// account_id, then newfri_account_id.
			update(UPDATE_STATE_BY_ACCOUNTID_NEWFRIACCOUNTID,new Object[]{state,accountId,newFriAccountId});
		}
	}
}
