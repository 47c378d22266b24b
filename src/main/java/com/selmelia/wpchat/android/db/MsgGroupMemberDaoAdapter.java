/*
 * Keeps the membership rows of msg_group_member, one row per pair of group id and account id. Each
 * method holds the inherited lock while it opens, uses and closes the database.
 * removeAndAddGroupMembers replaces a group's whole membership, while addGroupMembersIfNotExists
 * only adds pairs not yet stored. Both run inside a single transaction, so a failure leaves the
 * earlier rows in place.
 */
package com.selmelia.wpchat.android.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selmelia.andframe.bigapple.db.BasicDao2;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.wpchat.android.entity.MsgGroupMember;
import com.selmelia.wpchat.android.util.LogUtils;

import java.util.ArrayList;
import java.util.Set;

public class MsgGroupMemberDaoAdapter extends BasicDao2{
	
	public MsgGroupMemberDaoAdapter(Context context){
	}
	
	/**
	 * Returns an empty list when the group has no members; if reading fails partway, the error is
	 * logged and the accounts gathered so far are returned.
	 */
	public ArrayList<String> getMemberAccountIds(String groupId){
		ArrayList<String> accountIdList = new ArrayList<String>();
		Cursor cursor = null;
		try{
			lock.lock();
			SQLiteDatabase sqliteDatabase = openSQLiteDatabase();
			cursor = sqliteDatabase.query("msg_group_member", MsgGroupMember.getAllColumns(), "group_id=?", new String[]{groupId}, null, null, null);
			while(cursor.moveToNext()){
				accountIdList.add(cursor.getString(cursor.getColumnIndex("account_id")));
			}
			cursor.close();
		}catch(Exception e){
			LogUtils.error(e);
		}finally{
			if(cursor != null){
				cursor.close();
			}
			closeSQLiteDatabase();
			lock.unlock();
		}
		return accountIdList;
	}
	
	public void removeAndAddGroupMembers(String groupId, Set<String> accountIds){
		// A null or empty set returns before the delete, so this method never clears a group's
		// members.
		if(Validators.isEmpty(accountIds)){
			return;
		}
		SQLiteDatabase sqliteDatabase = null;
		try{
			lock.lock();
			sqliteDatabase = openSQLiteDatabase();
			sqliteDatabase.beginTransaction();
			// Example: stored members {a, b} and accountIds {b, c} leave rows b and c. An
			// exception after the delete skips setTransactionSuccessful, so endTransaction
			// restores a and b.
			sqliteDatabase.delete("msg_group_member", "group_id=?", new String[]{groupId});
			for(String accountId : accountIds){
				sqliteDatabase.insert("msg_group_member", null, new MsgGroupMember(groupId, accountId).toContentValues());
			}
			sqliteDatabase.setTransactionSuccessful();
		}catch(Exception e){
			LogUtils.error(e);
		}finally{
			if(sqliteDatabase != null){
				sqliteDatabase.endTransaction();
			}
			closeSQLiteDatabase();
			lock.unlock();
		}
	}
	
	public void addGroupMembersIfNotExists(String groupId, Set<String> accountIds){
		if(accountIds == null || accountIds.size() == 0){
			return;
		}
		SQLiteDatabase sqliteDatabase = null;
		try{
			lock.lock();
			sqliteDatabase = openSQLiteDatabase();
			sqliteDatabase.beginTransaction();
			for(String accountId : accountIds){
				// True means no row for this group and account pair was found, so the pair is
				// inserted; there is one query per account, all within the same transaction.
				boolean isExist = true;
				Cursor cursor = sqliteDatabase.query("msg_group_member", MsgGroupMember.getAllColumns(), "group_id=? AND account_id=?", new String[]{groupId, accountId}, null, null, null);
				if(cursor.moveToNext()){
					isExist = false;
				}
				cursor.close();
				if(isExist){
					sqliteDatabase.insert("msg_group_member", null, new MsgGroupMember(groupId, accountId).toContentValues());
				}
			}
			sqliteDatabase.setTransactionSuccessful();
		}catch(Exception e){
			LogUtils.error(e);
		}finally{
			if(sqliteDatabase != null){
				sqliteDatabase.endTransaction();
			}
			closeSQLiteDatabase();
			lock.unlock();
		}
	}
}
