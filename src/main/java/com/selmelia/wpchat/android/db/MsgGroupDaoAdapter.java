/*
 * Reads and writes rows of the msg_group table, one group per id with name and member_hash
 * columns. Each method that touches the database directly takes the inherited lock and opens the
 * database, then closes the database and releases the lock in its finally block, so such calls run
 * one at a time. modifyGroupName goes through the inherited update helper instead.
 * addOrModifyGroup inserts or updates a group inside one transaction.
 */
package com.selmelia.wpchat.android.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selmelia.andframe.bigapple.db.BasicDao2;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.wpchat.android.entity.MsgGroup;
import com.selmelia.wpchat.android.util.LogUtils;

import org.apache.commons.lang.StringUtils;

public class MsgGroupDaoAdapter extends BasicDao2{
	
	public MsgGroupDaoAdapter(Context context){
	}
	
	/**
	 * Maps only the first matching row. Returns null when the id is not found, or when the query
	 * throws; the exception is logged rather than passed on.
	 */
	public MsgGroup getGroup(String id){
		MsgGroup result = null;
		Cursor cursor = null;
		try{
			lock.lock();
			SQLiteDatabase sqliteDatabase = openSQLiteDatabase();
			cursor = sqliteDatabase.query("msg_group", MsgGroup.getAllColumns(), "id=?", new String[]{id}, null, null, null);
			if(cursor.moveToNext()){
				result = new MsgGroup();
				result.setId(cursor.getString(cursor.getColumnIndex("id")));
				result.setMemberHash(cursor.getString(cursor.getColumnIndex("member_hash")));
				result.setName(cursor.getString(cursor.getColumnIndex("name")));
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
		return result;
	}
	
	/**
	 * Does nothing when either argument is empty, so a group name cannot be cleared through this
	 * method.
	 */
	public void modifyGroupName(String groupId, String groupName){
		if(Validators.isEmpty(groupId) || Validators.isEmpty(groupName)){
			return;
		}
		ContentValues contentValues = new ContentValues();
		contentValues.put("name", groupName);
		update("msg_group", contentValues, "id=?", new String[]{groupId});
	}
	
	public void addOrModifyGroup(MsgGroup group){
		if(group == null){
			return;
		}
		SQLiteDatabase sqliteDatabase = null;
		try{
			lock.lock();
			sqliteDatabase = openSQLiteDatabase();
			sqliteDatabase.beginTransaction();
			// The flag starts true and is cleared when a row with the group's id is found, so true
			// here means the group is absent and must be inserted.
			boolean isExist = true;
			Cursor cursor = sqliteDatabase.query("msg_group", new String[]{"id"}, "id=?", new String[]{group.getId()}, null, null, null);
			if(cursor.moveToNext()){
				isExist = false;
			}
			cursor.close();
			if(isExist){
				sqliteDatabase.insert("msg_group", null, group.toContentValues());
			}else{
				// An existing group is rewritten only when both name and member hash are
				// non-empty; if either is empty, the stored row is left as it was.
				if(!StringUtils.isEmpty(group.getName()) && !StringUtils.isEmpty(group.getMemberHash())){
					ContentValues ContentValues = new ContentValues();
					if(!StringUtils.isEmpty(group.getName())){
						ContentValues.put("name", group.getName());
					}
					if(!StringUtils.isEmpty(group.getMemberHash())){
						ContentValues.put("member_hash", group.getMemberHash());
					}
					sqliteDatabase.update("msg_group", ContentValues, "id=?", new String[]{group.getId()});
				}
			}
			// Reached only when no earlier step threw; without it, endTransaction discards the
			// insert or update.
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
