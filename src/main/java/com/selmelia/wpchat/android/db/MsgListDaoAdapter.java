package com.selmelia.wpchat.android.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selmelia.andframe.bigapple.db.BasicDao2;
import com.selmelia.andframe.bigapple.utils.DateUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.wpchat.android.entity.Account;
import com.selmelia.wpchat.android.entity.MsgDetail;
import com.selmelia.wpchat.android.entity.MsgGroup;
import com.selmelia.wpchat.android.entity.msglist.MsgList;
import com.selmelia.wpchat.android.util.LogUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.quatenex.weixinserver.entity.MsgType;
import net.quatenex.weixinserver.entity.ToType;

public class MsgListDaoAdapter extends BasicDao2{
	
	/**
	 * Used by the four-argument modifyModifyTime. Parameter order is modify_time, to_id, to_type,
	 * account_id.
	 */
	private final static String UPDATE_MODIFYTIME = "UPDATE msg_list SET modify_time=? WHERE to_id=? AND to_type=? AND account_id=?";
	
	public MsgListDaoAdapter(Context context){
	}
	
	/**
	 * Inserts the conversation entry when no row matches to_id, account_id and to_type. The result
	 * is true only when a row was inserted; it is false for null input, an existing row or a
	 * logged error.
	 */
	public boolean addMsgListIfNotExists(MsgList msgList){
		boolean isExist = false;
		if(msgList == null){
			return isExist;
		}
		SQLiteDatabase sqliteDatabase = null;
		try{
			lock.lock();
			sqliteDatabase = openSQLiteDatabase();
			sqliteDatabase.beginTransaction();
			Cursor cursor = sqliteDatabase.query("msg_list", MsgList.getAllColumns(), "to_id=? AND account_id=? AND to_type=?", 
					new String[]{msgList.getToId(), msgList.getAccountId(), String.valueOf(msgList.getToType())}, null, null, null);
			if(cursor.moveToNext()){
				//已存在
				cursor.close();
			}else{
				cursor.close();
				sqliteDatabase.insert("msg_list", null, msgList.toContentValues());
				isExist = true;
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
		return isExist;
	}
	
	/**
	 * Builds the conversation list for one account, newest modify_time first. Each entry gets an
	 * unread count, a display name and a preview of its latest message.
	 */
	public List<MsgList> getMsgLists(String accountId){
		List<MsgList> result = new ArrayList<MsgList>();
		Cursor cursor = null;
		try{
			lock.lock();
			SQLiteDatabase sqliteDatabase = openSQLiteDatabase();
			// The correlated subquery counts msg_detail rows with is_readed=0 for the same
			// account, to_type and to_id.
			String selectForMsgList = "SELECT to_id, to_type, account_id, "
					+ "modify_time, contact_modify_time, "
					+ " (SELECT count(1) FROM msg_detail d WHERE d.account_id=m.account_id AND d.to_type=m.to_type AND d.to_id=m.to_id AND d.is_readed=0) unreaded_num "
					+ "FROM msg_list m WHERE account_id=? ORDER BY modify_time desc";
			cursor = sqliteDatabase.rawQuery(selectForMsgList, new String[]{accountId});
			while(cursor.moveToNext()){
				MsgList msgList = new MsgList();
				msgList.setAccountId(cursor.getString(cursor.getColumnIndex("account_id")));
				msgList.setToId(cursor.getString(cursor.getColumnIndex("to_id")));
				msgList.setToType(cursor.getInt(cursor.getColumnIndex("to_type")));
				msgList.setModifyTime(DateUtils.string2DateTime(cursor.getString(cursor.getColumnIndex("modify_time"))));
				msgList.setContactModifyTime(DateUtils.string2DateTime(cursor.getString(cursor.getColumnIndex("contact_modify_time"))));
				msgList.setUnreadedNum(cursor.getInt(cursor.getColumnIndex("unreaded_num")));
				result.add(msgList);
			}
			cursor.close();
			// Runs after the first cursor is closed and reuses the variable for one name lookup
			// and one latest-message lookup per entry.
			for(MsgList msgList : result){
				// User chats take the name from account_user.real_name and group chats from
				// msg_group.name; other types get no name.
				if(ToType.USER == ToType.valueOf(msgList.getToType())){
					cursor = sqliteDatabase.query("account_user", Account.getAllColumns(), "account_id=?", new String[]{msgList.getToId()}, null, null, null);
					if(cursor.moveToNext()){
						msgList.setName(cursor.getString(cursor.getColumnIndex("real_name")));
					}
					cursor.close();
				}else if(ToType.GROUP == ToType.valueOf(msgList.getToType())){
					cursor = sqliteDatabase.query("msg_group", MsgGroup.getAllColumns(), "id=?", new String[]{msgList.getToId()}, null, null, null);
					if(cursor.moveToNext()){
						msgList.setName(cursor.getString(cursor.getColumnIndex("name")));
					}
					cursor.close();
				}
				//根据最后一条消息详情获取消息详情
				cursor = sqliteDatabase.query("msg_detail", MsgDetail.getAllColumns(), "account_id=? AND to_type=? AND to_id=?", 
						new String[]{accountId, String.valueOf(msgList.getToType()), msgList.getToId()}, null, null, "receive_time desc", "0,1");
				// The "0,1" limit above returns at most the newest message by receive_time, so
				// only that one is read.
				if(cursor.moveToNext()){
					MsgType msgType = MsgType.valueOf(cursor.getInt(cursor.getColumnIndex("msg_type")));
					// Voice and image messages show a fixed placeholder and text shows its
					// content; other types leave the preview unset.
					if(MsgType.VOICE == msgType || MsgType.VOICE_FOR_CONTENT_URL == msgType){
						msgList.setLastMsg("[语音]");
					}else if(MsgType.IMAGE == msgType || MsgType.IMAGE_FOR_CONTENT_URL == msgType){
						msgList.setLastMsg("[图片]");
					}
					if(MsgType.TEXT == msgType){
						msgList.setLastMsg(cursor.getString(cursor.getColumnIndex("content")));
					}
				}
				cursor.close();
			}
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
	 * Stamps the entry with the current time, formatted to the second.
	 */
	public void modifyModifyTime(String toId, int toType, String accountId){
		ContentValues ContentValues = new ContentValues();
		ContentValues.put("modify_time", DateUtils.date2StringBySecond(new Date()));
		update("msg_list", ContentValues, "to_id=? AND to_type=? AND account_id=?", new String[]{toId, String.valueOf(toType), accountId});
	}
	
	/**
	 * Empty toId or accountId makes this a no-op.
	 */
	public void modifyModifyTime(String toId, int toType, String accountId, Date modifyTime){
		if(Validators.isEmpty(toId) ||Validators.isEmpty(accountId)){
			return;
		}
		String sql = UPDATE_MODIFYTIME;
		update(sql, new String[]{DateUtils.date2StringBySecond(modifyTime), toId, String.valueOf(toType), accountId});
	}
	
	public void removeMsgListIfExists(String toId, int toType, String accountId){
		delete("msg_list", "to_id=? AND to_type=? AND account_id=?", new String[]{toId, String.valueOf(toType), accountId});
	}
	
	public void removeAllMsgListByAcccountId(String accountId){
		delete("msg_list", "account_id=? ", new String[]{accountId});
	}
}
