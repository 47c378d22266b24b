/*
 * Persists chat messages in the msg_detail table, with each row tied to an owning account_id and
 * to a conversation given by to_type and to_id. addDetails inserts a batch in one transaction and
 * skips ids already stored for that account. The modify and remove methods hand single-statement
 * updates and deletes to BasicDao2. Reads take the inherited lock, open the database and map each
 * row into a MsgDetail; getMsgDetail and getMsgDetails also fill contentObj for image and voice
 * types. The cursor and database are closed and the lock released in finally.
 */
package com.selmelia.wpchat.android.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;

import com.selmelia.andframe.bigapple.db.BasicDao2;
import com.selmelia.andframe.bigapple.utils.DateUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.wpchat.android.entity.MsgDetail;
import com.selmelia.wpchat.android.util.BitmapDecoderUtils;
import com.selmelia.wpchat.android.util.FileUtils;
import com.selmelia.wpchat.android.util.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import net.quatenex.weixinserver.entity.MsgType;

/**
 * 消息明细记录
 * 
 */
public class MsgDetailDaoAdapter extends BasicDao2 {

    public MsgDetailDaoAdapter(Context context){
    }

    /**
     * A null array does nothing. All inserts share one transaction held under the lock, so either
     * every new row of the call is committed or, if any step throws, none are.
     */
    public void addDetails(MsgDetail... msgDetails) {
        if (msgDetails != null) {
            SQLiteDatabase sqliteDatabase = null;
            try {
                lock.lock();
                sqliteDatabase = openSQLiteDatabase();
                sqliteDatabase.beginTransaction();
                for (MsgDetail msgDetail : msgDetails) {
                    // A row counts as present only when both id and account_id match, so one
                    // message id can be stored once per account. The check reads inside the open
                    // transaction, so when an id appears twice in one call, the second copy sees
                    // the first insert and is skipped.
                    boolean has = false;
                    Cursor cursor = sqliteDatabase.query("msg_detail", new String[] { "id", "account_id" }, "id=? AND account_id=?",
                            new String[] { msgDetail.getId(), msgDetail.getAccountId() }, null, null, null);
                    if (cursor.moveToNext()) {
                        has = true;
                    }
                    cursor.close();
                    if (!has) {
                        sqliteDatabase.insert("msg_detail", null, msgDetail.toContentValues());
                    }
                }
                // Marks the batch for commit. endTransaction in finally commits when this line was
                // reached and rolls back otherwise, for example when a null element makes getId
                // throw.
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
    }

    /**
     * Matches on id alone, so a message id stored under several accounts is marked read for all of
     * them; modifyMsgSent matches the same way.
     */
    public void modifyMsgReaded(String msgId) {
        ContentValues v = new ContentValues();
        v.put("is_readed", 1);
        update("msg_detail", v, "id=?", new String[] { msgId });
    }

    public void modifyMsgSent(String msgId) {
        ContentValues v = new ContentValues();
        v.put("is_sent", 1);
        update("msg_detail", v, "id=?", new String[] { msgId });
    }

    /**
     * A raw statement whose two placeholders are bound in order: first the formatted receive time,
     * then the message id.
     */
    private static final String UPDATE_RECEIVETIME = "UPDATE msg_detail SET receive_time=? WHERE id=?";

    /**
     * An empty msgId writes nothing. The time is stored as text at second precision through
     * DateUtils.date2StringBySecond.
     */
    public void modifyMsgReceiveTime(String msgId, Date receiveTime) {
        if (!Validators.isEmpty(msgId)) {
            update(UPDATE_RECEIVETIME, new String[] { DateUtils.date2StringBySecond(receiveTime), msgId });
        }
    }

    public void removeMsg(String msgId) {
        delete("msg_detail", "id=?", new String[] { msgId });
    }

    /**
     * Arguments arrive as accountId, toType, toId but are bound as to_id, account_id, to_type to
     * match the where clause. toType is passed as its decimal string, so 2 becomes "2".
     */
    public void removeMsgsByToIdAndAccountId(String accountId, int toType, String toId) {
        delete("msg_detail", "to_id=? AND account_id=? AND to_type=?", new String[] { toId, accountId, String.valueOf(toType) });
    }

    public void modifyMsgReadedOfAllImageOrTextMsgs(String accountId, int toType, String toId) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("is_readed", 1);
        // Only rows of this conversation whose msg_type is 1, 2 or 21 are marked read, and rows of
        // any other type keep their is_readed value.
        update("msg_detail", contentValues, "account_id=? AND msg_type IN(1,2,21) AND to_type=? AND to_id=?",
                new String[] { accountId, String.valueOf(toType), toId });
    }

    /**
     * 按接收时间倒序获取该账号的全部消息明细
     * @param accountId
     * @return
     */
    public List<MsgDetail> getMsgDetailsByAccountId(String accountId) {
        List<MsgDetail> msgDetailList = new ArrayList<MsgDetail>();

        Cursor cursor = null;
        try {
            lock.lock();

            SQLiteDatabase sqliteDatabase = openSQLiteDatabase();

            // Returns all of the account's messages across every conversation, newest receive_time
            // first by text order. Unlike getMsgDetail and getMsgDetails, this read does not fill
            // contentObj.
            cursor = sqliteDatabase.query("msg_detail", MsgDetail.getAllColumns(), "account_id=? ", new String[] { accountId }, null, null, "receive_time desc");

            while (cursor.moveToNext()) {
                MsgDetail msgDetail = new MsgDetail();
                msgDetail.setAccountId(cursor.getString(cursor.getColumnIndex("account_id")));
                msgDetail.setContent(cursor.getString(cursor.getColumnIndex("content")));
                msgDetail.setFromAccountId(cursor.getString(cursor.getColumnIndex("from_account_id")));
                msgDetail.setId(cursor.getString(cursor.getColumnIndex("id")));
                msgDetail.setMsgType(cursor.getInt(cursor.getColumnIndex("msg_type")));
                // Each flag is true only for a stored 1, so a value of 2 in is_out, is_readed or
                // is_sent reads as false, unlike auto_login in LoginUserDaoAdapter, where any
                // non-zero value is true.
                msgDetail.setOut(cursor.getInt(cursor.getColumnIndex("is_out")) == 1);
                msgDetail.setToId(cursor.getString(cursor.getColumnIndex("to_id")));
                msgDetail.setToType(cursor.getInt(cursor.getColumnIndex("to_type")));
                msgDetail.setReceiveTime(DateUtils.string2DateTime(cursor.getString(cursor.getColumnIndex("receive_time"))));
                msgDetail.setReaded(cursor.getInt(cursor.getColumnIndex("is_readed")) == 1);
                msgDetail.setSent(cursor.getInt(cursor.getColumnIndex("is_sent")) == 1);
                msgDetail.setVoiceLength(cursor.getInt(cursor.getColumnIndex("voice_length")));
                msgDetail.setContentExt(cursor.getString(cursor.getColumnIndex("content_ext")));

                msgDetailList.add(msgDetail);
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

        return msgDetailList;
    }

    public MsgDetail getMsgDetail(String id) {
        MsgDetail msgDetail = null;
        Cursor cursor = null;
        try {
            lock.lock();

            SQLiteDatabase sqliteDatabase = openSQLiteDatabase();

            // Looks up by id only. If several accounts store the same id, only the first row the
            // query returns is used.
            cursor = sqliteDatabase.query("msg_detail", MsgDetail.getAllColumns(), "id=?", new String[] { id }, null, null, null);

            if (cursor.moveToNext()) {

                msgDetail = new MsgDetail();
                msgDetail.setAccountId(cursor.getString(cursor.getColumnIndex("account_id")));
                msgDetail.setContent(cursor.getString(cursor.getColumnIndex("content")));
                msgDetail.setFromAccountId(cursor.getString(cursor.getColumnIndex("from_account_id")));
                msgDetail.setId(cursor.getString(cursor.getColumnIndex("id")));
                msgDetail.setMsgType(cursor.getInt(cursor.getColumnIndex("msg_type")));
                msgDetail.setOut(cursor.getInt(cursor.getColumnIndex("is_out")) == 1);
                msgDetail.setToId(cursor.getString(cursor.getColumnIndex("to_id")));
                msgDetail.setToType(cursor.getInt(cursor.getColumnIndex("to_type")));
                msgDetail.setReceiveTime(DateUtils.string2DateTime(cursor.getString(cursor.getColumnIndex("receive_time"))));
                msgDetail.setReaded(cursor.getInt(cursor.getColumnIndex("is_readed")) == 1);
                msgDetail.setSent(cursor.getInt(cursor.getColumnIndex("is_sent")) == 1);
                msgDetail.setVoiceLength(cursor.getInt(cursor.getColumnIndex("voice_length")));
                msgDetail.setContentExt(cursor.getString(cursor.getColumnIndex("content_ext")));
            }
            cursor.close();

            // An image row gets a Bitmap decoded from the chat picture path derived from content,
            // with 100 and 100 passed to the decoder. A voice row gets the content string itself,
            // and any other type leaves contentObj unset. If decoding throws, the error is logged
            // and the message is still returned without contentObj.
            if (msgDetail != null) {
                if (msgDetail.getMsgType() == MsgType.IMAGE.getValue() || msgDetail.getMsgType() == MsgType.IMAGE_FOR_CONTENT_URL.getValue()) {
                    Bitmap bitmapSrc = BitmapDecoderUtils.decodeSampledBitmapFromFile(FileUtils.getChatSmallOrBigPicPath(msgDetail.getContent()), 100, 100);
                    msgDetail.setContentObj(bitmapSrc);
                } else if (msgDetail.getMsgType() == MsgType.VOICE.getValue() || msgDetail.getMsgType() == MsgType.VOICE_FOR_CONTENT_URL.getValue()) {
                    msgDetail.setContentObj(msgDetail.getContent());
                }
            }

        } catch (Exception e) {
            LogUtils.error(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeSQLiteDatabase();
            lock.unlock();
        }

        return msgDetail;
    }

    /**
     * Deletes every message of the account across all of its conversations.
     */
    public void removeAllMsgDetailByAccountId(String accountId) {
        delete("msg_detail", "account_id=? ", new String[] { accountId });
    }

    /**
     * 消息明细
     * 
     * @param accountId
     * @param toType
     * @param toId
     * @return
     */
    public List<MsgDetail> getMsgDetails(String accountId, int toType, String toId) {
        List<MsgDetail> msgDetailList = new ArrayList<MsgDetail>();

        Cursor cursor = null;
        try {
            lock.lock();

            SQLiteDatabase sqliteDatabase = openSQLiteDatabase();

            // The query returns rows newest first, and the list is reversed below so that the
            // result runs from oldest to newest.
            cursor = sqliteDatabase.query("msg_detail", MsgDetail.getAllColumns(), "account_id=? AND to_type=? AND to_id=?",
                    new String[] { accountId, String.valueOf(toType), toId }, null, null, "receive_time desc");

            while (cursor.moveToNext()) {
                MsgDetail msgDetail = new MsgDetail();
                msgDetail.setAccountId(cursor.getString(cursor.getColumnIndex("account_id")));
                msgDetail.setContent(cursor.getString(cursor.getColumnIndex("content")));
                msgDetail.setFromAccountId(cursor.getString(cursor.getColumnIndex("from_account_id")));
                msgDetail.setId(cursor.getString(cursor.getColumnIndex("id")));
                msgDetail.setMsgType(cursor.getInt(cursor.getColumnIndex("msg_type")));
                msgDetail.setOut(cursor.getInt(cursor.getColumnIndex("is_out")) == 1);
                msgDetail.setToId(cursor.getString(cursor.getColumnIndex("to_id")));
                msgDetail.setToType(cursor.getInt(cursor.getColumnIndex("to_type")));
                msgDetail.setReceiveTime(DateUtils.string2DateTime(cursor.getString(cursor.getColumnIndex("receive_time"))));
                msgDetail.setReaded(cursor.getInt(cursor.getColumnIndex("is_readed")) == 1);
                msgDetail.setSent(cursor.getInt(cursor.getColumnIndex("is_sent")) == 1);
                msgDetail.setVoiceLength(cursor.getInt(cursor.getColumnIndex("voice_length")));
                msgDetail.setContentExt(cursor.getString(cursor.getColumnIndex("content_ext")));

                msgDetailList.add(msgDetail);
            }

            cursor.close();
            // For example, rows received at 10:02, 10:01 and 10:00 arrive in that order and leave
            // this method as 10:00, 10:01, 10:02.
            Collections.reverse(msgDetailList);

            // Decoding runs while the lock is held and the database is still open, so other
            // callers of the lock wait for it. If one image throws, the list is still returned
            // with every row, but contentObj stays unset from that message onward.
            for (MsgDetail msgDetail : msgDetailList) {
                if (msgDetail.getMsgType() == MsgType.IMAGE.getValue() || msgDetail.getMsgType() == MsgType.IMAGE_FOR_CONTENT_URL.getValue()) {
                    Bitmap bitmapSrc = BitmapDecoderUtils.decodeSampledBitmapFromFile(FileUtils.getChatSmallOrBigPicPath(msgDetail.getContent()), 100, 100);
                    msgDetail.setContentObj(bitmapSrc);
                } else if (msgDetail.getMsgType() == MsgType.VOICE.getValue() || msgDetail.getMsgType() == MsgType.VOICE_FOR_CONTENT_URL.getValue()) {
                    msgDetail.setContentObj(msgDetail.getContent());
                }
            }
        } catch (Exception e) {
            LogUtils.error(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeSQLiteDatabase();
            lock.unlock();
        }

        return msgDetailList;
    }

    /**
     * Overwrites content_ext on every row with this id and leaves the receive time and the read
     * and sent flags unchanged.
     */
    public void modifyMsgContentExt(String msgId, String contentExt) {
        ContentValues v = new ContentValues();
        v.put("content_ext", contentExt);
        update("msg_detail", v, "id=?", new String[] { msgId });
    }
}
