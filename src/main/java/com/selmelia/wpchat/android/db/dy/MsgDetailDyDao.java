/*
 * Reads and writes chat messages in the msg_detail_dy table through a single shared DAO instance.
 * Fixed SQL strings with positional placeholders drive all writes. The two insert methods first
 * ask which message ids already exist, then batch-insert only the rest, building each row in the
 * column order of INSERT_MSGDETAILDY. Reads build entities with MMultiRowMapper. The by-id and
 * by-session reads also fill contentObj: a bitmap decoded from the stored file for image types, or
 * the raw content string for voice types. The update and delete methods return without touching
 * the database when a required key is null or empty.
 */
package com.selmelia.wpchat.android.db.dy;

import android.database.Cursor;
import android.graphics.Bitmap;

import com.selmelia.andframe.bigapple.db.BasicDao2;
import com.selmelia.andframe.bigapple.db.callback.MapRowMapper;
import com.selmelia.andframe.bigapple.db.callback.MultiRowMapper;
import com.selmelia.andframe.bigapple.db.callback.SingleRowMapper;
import com.selmelia.andframe.bigapple.db.helper.SqlCreator;
import com.selmelia.andframe.bigapple.utils.DateUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.wpchat.android.entity.dy.MsgDetailDy;
import com.selmelia.wpchat.android.util.ArrayUtils;
import com.selmelia.wpchat.android.util.BitmapDecoderUtils;
import com.selmelia.wpchat.android.util.FileUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.quatenex.weixinserver.entity.MsgType;

/**
 * 消息列表数据访问
 */
public class MsgDetailDyDao extends BasicDao2 {

    /**
     * The fourteen placeholders are filled by position, so the Object arrays built in both insert
     * methods must list fields in exactly this column order.
     */
    private static final String INSERT_MSGDETAILDY = "INSERT INTO msg_detail_dy(id,session_id,account_id,from_account_id,to_type,to_id,is_out,msg_type,content,receive_time,is_readed,is_sent,voice_length,content_ext) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?) ";

    private static final String FIND_MSGDETAILDY = "SELECT id,session_id,account_id,from_account_id,to_type,to_id,is_out,msg_type,content,receive_time,is_readed,is_sent,voice_length,content_ext FROM msg_detail_dy";

    private static final String UPDATE_READED = "UPDATE msg_detail_dy SET is_readed=1 WHERE id=?";

    /**
     * Marks as read only the rows of one session and account whose msg_type is one of the three
     * listed codes. Rows of any other type keep their read flag.
     */
    private static final String UPDATE_READED_OF_IMGTEXT = "UPDATE msg_detail_dy SET is_readed=1 WHERE session_id=? AND account_id=? AND msg_type IN(1,2,21)";

    private static final String UPDATE_SENTED = "UPDATE msg_detail_dy SET is_sent=1 WHERE id=?";

    private static final String UPDATE_RECEIVETIME = "UPDATE msg_detail_dy SET receive_time=? WHERE id=?";

    private static final String DELETE_MSGDETAILDY_BY_ID = "DELETE FROM msg_detail_dy WHERE id=?";

    private static final String DELETE_MSGDETAILDY_BY_SESSIONID = "DELETE FROM msg_detail_dy WHERE session_id=? AND account_id=?";
    
    private static final String DELETE_MSGDETAILDY_BY_ACCOUNTID = "DELETE FROM msg_detail_dy WHERE account_id=?";
    
    private static final String UPDATE_CONTENTEXT = "UPDATE msg_detail_dy SET content_ext=? WHERE id=?";

    /**
     * Ends at IN with no value list of its own. It is only used through queryForInSQL together
     * with an id array, and the leading account_id placeholder is bound separately.
     */
    private static final String FIND_MSGDETAIL_BY_ACCOUNTID_AND_ID_IN = "SELECT id FROM msg_detail_dy WHERE account_id =? AND id IN";
    private static final String FIND_MSGDETAIL_BY_ID_IN = "SELECT id FROM msg_detail_dy WHERE id IN";
    /**
     * Created once when the class loads, and shared by every caller of instance().
     */
    private static MsgDetailDyDao instance = new MsgDetailDyDao();

    public static MsgDetailDyDao instance() {
        return instance;
    }

    /**
     * 新增多条消息
     *
     * @param msgDetailDys
     */
    public void addDetailDys(MsgDetailDy... msgDetailDys) {
        if (Validators.isEmpty(msgDetailDys)) {
            return;
        }

        // The set drops repeated ids, so each id appears only once in the existence query.
        Set<String> idSet = new HashSet<String>();
        for (MsgDetailDy msgDetailDy : msgDetailDys) {
            idSet.add(msgDetailDy.getId());
        }

        // 已存在的消息
        Map<String, String> idMap = queryForInSQL(FIND_MSGDETAIL_BY_ID_IN, null, ArrayUtils.toArray(idSet),
                null, new MapRowMapper<String, String>() {

                    // The key and the value are both the id column. The map is used only for
                    // containsKey, as a set of ids already stored.
                    public String mapRowKey(Cursor cursor, int rowNum) throws SQLException {
                        return cursor.getString(cursor.getColumnIndex("id"));
                    }

                    public String mapRowValue(Cursor cursor, int rowNum) throws SQLException {
                        return cursor.getString(cursor.getColumnIndex("id"));
                    }
                });

        List<Object[]> insertDatas = new ArrayList<Object[]>();

        for (MsgDetailDy msgDetailDy : msgDetailDys) {
            // The existence check ignores account_id, so a message whose id is stored under any
            // account is skipped.
            if (idMap.containsKey(msgDetailDy.getId())) {
                continue;
            }

            // receiveTime is stored as a string formatted to the second by DateUtils. The mapper
            // reads it back with string2DateTime.
            Object[] datas = new Object[] { msgDetailDy.getId(),
                    msgDetailDy.getSessionId(), msgDetailDy.getAccountId(),
                    msgDetailDy.getFromAccountId(), msgDetailDy.getToType(),
                    msgDetailDy.getToId(), msgDetailDy.isOut(), msgDetailDy.getMsgType(),
                    msgDetailDy.getContent(), DateUtils.date2StringBySecond(msgDetailDy.getReceiveTime()),
                    msgDetailDy.isReaded(), msgDetailDy.isSent(),
                    msgDetailDy.getVoiceLength(), msgDetailDy.getContentExt() };
            insertDatas.add(datas);
        }

        updateBatch(INSERT_MSGDETAILDY, insertDatas);
    }
    
	/**
	 * 新增多条消息，如果消息已存在则跳过该消息
	 * 
	 * @param accountId
	 * @param msgDetailDys
	 */
	public void addDetailDysIfNotExists(String accountId, MsgDetailDy... msgDetailDys) {
		if (Validators.isEmpty(msgDetailDys)) {
			return;
		}

		Set<String> idSet = new HashSet<String>();
		for (MsgDetailDy msgDetailDy : msgDetailDys) {
			idSet.add(msgDetailDy.getId());
		}

		// 已存在的消息
		List<String> idList = queryForInSQL(FIND_MSGDETAIL_BY_ACCOUNTID_AND_ID_IN, new String[] { accountId },
				ArrayUtils.toArray(idSet), null, new MultiRowMapper<String>() {

					@Override
					public String mapRow(Cursor cursor, int rowNum) throws SQLException {
						return cursor.getString(cursor.getColumnIndex("id"));
					}
				});

		List<Object[]> insertDatas = new ArrayList<Object[]>();

		for (MsgDetailDy msgDetailDy : msgDetailDys) {
			// contains on a List is a linear scan, so each message costs a pass over idList.
			if (idList.contains(msgDetailDy.getId())) {
				continue;
			}

			Object[] datas = new Object[] { msgDetailDy.getId(), msgDetailDy.getSessionId(), msgDetailDy.getAccountId(),
					msgDetailDy.getFromAccountId(), msgDetailDy.getToType(), msgDetailDy.getToId(), msgDetailDy.isOut(),
					msgDetailDy.getMsgType(), msgDetailDy.getContent(), DateUtils.date2StringBySecond(msgDetailDy.getReceiveTime()),
					msgDetailDy.isReaded(), msgDetailDy.isSent(), msgDetailDy.getVoiceLength(),
					msgDetailDy.getContentExt() };
			insertDatas.add(datas);
		}

		updateBatch(INSERT_MSGDETAILDY, insertDatas);
	}
	
    /**
     * 修改消息状态为已查看
     *
     * @param id
     *            消息ID
     */
    public void modifyMsgReaded(String id) {
        // A null or empty id returns without running any SQL.
        if (Validators.isEmpty(id)) {
            return;
        }

        update(UPDATE_READED, new String[] { id });
    }

    /**
     * 修改消息状态为已发送
     *
     * @param id
     *            消息ID
     */
    public void modifyMsgSent(String id) {
        if (Validators.isEmpty(id)) {
            return;
        }

        update(UPDATE_SENTED, new String[] { id });
    }

    /**
     * 删除一条聊天消息
     *
     * @param id
     */
    public void removeMsg(String id) {
        if (Validators.isEmpty(id)) {
            return;
        }

        // The DELETE statement is run through update, with the id as its only argument.
        update(DELETE_MSGDETAILDY_BY_ID, new String[] { id });
    }

    /**
     * 根据会话ID删除消息
     *
     * @param sessionId
     * @param accountId
     */
    public void removeMsgsBySessionId(String sessionId, String accountId) {
        // Both keys must be present. If either one is empty, nothing is deleted, so this call
        // never falls back to removing a whole account's messages.
        if (Validators.isEmpty(sessionId) || Validators.isEmpty(accountId)) {
            return;
        }

        update(DELETE_MSGDETAILDY_BY_SESSIONID, new String[] { sessionId, accountId });
    }

    /**
     * 修改指定会话中所有图文消息为已读
     *
     * @param sessionId
     * @param accountId
     */
    public void modifyMsgReadedOfAllImageOrTextMsgs(String sessionId, String accountId) {
        if (Validators.isEmpty(sessionId) || Validators.isEmpty(accountId)) {
            return;
        }

        update(UPDATE_READED_OF_IMGTEXT, new String[] { sessionId, accountId });
    }

    /**
     * 根据用户ID获取聊天消息列表
     *
     * @param accountId
     * @return
     */
    public List<MsgDetailDy> getMsgDetailDysByAccountId(String accountId) {
        // Empty input gives a new empty list rather than null, so callers can loop over the result
        // directly.
        if (Validators.isEmpty(accountId)) {
            return new ArrayList<MsgDetailDy>();
        }

        SqlCreator sc = new SqlCreator(FIND_MSGDETAILDY, false);
        // Only account_id is bound here, so messages from every session of that account come back.
        sc.and("account_id=?", accountId, true);
        return query(sc.getSQL(), sc.getArgs(), new MMultiRowMapper());
    }

    /**
     * 根据消息ID获取消息详细
     *
     * @param id
     *            消息ID
     * @return
     */
    public MsgDetailDy getMsgDetailDyById(String id) {
        if (Validators.isEmpty(id)) {
            return null;
        }

        SqlCreator sc = new SqlCreator(FIND_MSGDETAILDY, false);
        sc.and("id=?", id, true);
        // The result is null when no row has this id, which the next check handles.
        MsgDetailDy msgDetailDy =  query(sc.getSQL(), sc.getArgs(), new MSingleRowMapper());

        if (msgDetailDy == null) {
            return null;
        }

        // For the two image types, the file path is derived from content and decoded into a bitmap
        // with a requested size of 100 by 100. For the two voice types, the content string itself
        // becomes contentObj. For any other type, contentObj is left unset.
        if (msgDetailDy.getMsgType() == MsgType.IMAGE.getValue()
                || msgDetailDy.getMsgType() == MsgType.IMAGE_FOR_CONTENT_URL.getValue()) {
            Bitmap bitmapSrc = BitmapDecoderUtils.decodeSampledBitmapFromFile(FileUtils.getChatSmallOrBigPicPath(msgDetailDy.getContent()), 100, 100);
            msgDetailDy.setContentObj(bitmapSrc);
        } else if (msgDetailDy.getMsgType() == MsgType.VOICE.getValue()
                || msgDetailDy.getMsgType() == MsgType.VOICE_FOR_CONTENT_URL.getValue()) {
            msgDetailDy.setContentObj(msgDetailDy.getContent());
        }

        return msgDetailDy;
    }

    /**
     * 删除用户聊天消息
     *
     * @param accountId
     */
    public void removeAllMsgDetailDyByAccountId(String accountId) {
        if (Validators.isEmpty(accountId)) {
            return;
        }

        update(DELETE_MSGDETAILDY_BY_ACCOUNTID, new Object[] { accountId });
    }

    /**
     * 根据会话ID获取消息详细列表
     *
     * @param sessionId
     *            会话ID
     * @param accountId
     * @return
     */
    public List<MsgDetailDy> getMsgDetailDyListBySessionId(String sessionId, String accountId) {
        if (Validators.isEmpty(sessionId) || Validators.isEmpty(accountId)) {
            return new ArrayList<MsgDetailDy>();
        }

        SqlCreator sc = new SqlCreator(FIND_MSGDETAILDY, false);
        sc.and("session_id=?", sessionId, true);
        sc.and("account_id=?", accountId, true);
        // ORDER BY is appended after the generated conditions, so messages come back oldest
        // receive_time first.
        List<MsgDetailDy> msgDetailDyList = query(sc.getSQL()+ " ORDER BY receive_time ASC", sc.getArgs(), new MMultiRowMapper());

        // Same contentObj filling as getMsgDetailDyById, applied to every row. A session with many
        // image messages decodes one bitmap per image on the calling thread.
        for (MsgDetailDy msgDetailDy : msgDetailDyList) {
            if (msgDetailDy.getMsgType() == MsgType.IMAGE.getValue()
                    || msgDetailDy.getMsgType() == MsgType.IMAGE_FOR_CONTENT_URL.getValue()) {
                Bitmap bitmapSrc = BitmapDecoderUtils.decodeSampledBitmapFromFile(FileUtils.getChatSmallOrBigPicPath(msgDetailDy.getContent()), 100, 100);
                msgDetailDy.setContentObj(bitmapSrc);
            } else if (msgDetailDy.getMsgType() == MsgType.VOICE.getValue()
                    || msgDetailDy.getMsgType() == MsgType.VOICE_FOR_CONTENT_URL.getValue()) {
                msgDetailDy.setContentObj(msgDetailDy.getContent());
            }
        }

        return msgDetailDyList;
    }

    public void modifyContentExt(String contentExt, String id) {
        if (Validators.isEmpty(id)) {
            return;
        }

        // Only id is checked. A null contentExt is passed through as the new value.
        update(UPDATE_CONTENTEXT, new String[]{contentExt, id});
    }
    
    public void modifyReceiveTime(String id, Date receiveTime) {
        if(Validators.isEmpty(id)) {
            return;
        }
        // The date is formatted the same way as on insert, so the mapper can parse it back.
        update(UPDATE_RECEIVETIME, new String[]{DateUtils.date2StringBySecond(receiveTime), id});
    }


    /**
     * Flag columns are stored as integers. Only 1 maps to true, and any other value, including 0,
     * maps to false. contentObj is not set here; callers that need it fill it afterwards.
     */
    class MMultiRowMapper implements MultiRowMapper<MsgDetailDy> {

        public MsgDetailDy mapRow(Cursor cursor, int rowNum) throws SQLException {
            MsgDetailDy msgDetailDy = new MsgDetailDy();
            msgDetailDy.setSessionId(cursor.getString(cursor.getColumnIndex("session_id")));
            msgDetailDy.setAccountId(cursor.getString(cursor.getColumnIndex("account_id")));
            msgDetailDy.setContent(cursor.getString(cursor.getColumnIndex("content")));
            msgDetailDy.setFromAccountId(cursor.getString(cursor.getColumnIndex("from_account_id")));
            msgDetailDy.setId(cursor.getString(cursor.getColumnIndex("id")));
            msgDetailDy.setMsgType(cursor.getInt(cursor.getColumnIndex("msg_type")));
            msgDetailDy.setOut(cursor.getInt(cursor.getColumnIndex("is_out")) == 1 ? true : false);
            msgDetailDy.setToId(cursor.getString(cursor.getColumnIndex("to_id")));
            msgDetailDy.setToType(cursor.getInt(cursor.getColumnIndex("to_type")));
            msgDetailDy.setReceiveTime(DateUtils.string2DateTime(cursor.getString(cursor.getColumnIndex("receive_time"))));
            msgDetailDy.setReaded((cursor.getInt(cursor.getColumnIndex("is_readed"))) == 1 ? true : false);
            msgDetailDy.setSent(cursor.getInt(cursor.getColumnIndex("is_sent")) == 1 ? true : false);
            msgDetailDy.setVoiceLength(cursor.getInt(cursor.getColumnIndex("voice_length")));
            msgDetailDy.setContentExt(cursor.getString(cursor.getColumnIndex("content_ext")));

            return msgDetailDy;
        }

    }

    /**
     * Delegates to MMultiRowMapper with row number 0, so single-row and list reads fill the same
     * fields.
     */
    class MSingleRowMapper implements SingleRowMapper<MsgDetailDy> {

        @Override
        public MsgDetailDy mapRow(Cursor cursor) throws SQLException {
            return new MMultiRowMapper().mapRow(cursor, 0);
        }

    }
}
