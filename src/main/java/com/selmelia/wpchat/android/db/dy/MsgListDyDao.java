package com.selmelia.wpchat.android.db.dy;

import android.content.Context;
import android.database.Cursor;

import com.selmelia.andframe.bigapple.db.BasicDao2;
import com.selmelia.andframe.bigapple.db.callback.MultiRowMapper;
import com.selmelia.andframe.bigapple.db.callback.SingleRowMapper;
import com.selmelia.andframe.bigapple.utils.DateUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.wpchat.android.entity.dy.MsgListDy;
import com.selmelia.wpchat.android.util.LogUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MsgListDyDao extends BasicDao2 {

    /**
     * The ten placeholders are bound by position, so every parameter array below must follow this
     * column order exactly.
     */
    private static final String INSERT_MSGLISTDY =
            "INSERT INTO msg_list_dy(session_id, from_account_id, to_id,to_type,account_id,"
                    + "title,state,modify_time,contact_modify_time,question_id) VALUES(?,?,?,?,?,?,?,?,?,?)";

    private static final String UPDATE_MODIFYTIME =
            "UPDATE msg_list_dy SET modify_time=? WHERE session_id=? AND account_id = ?";

    private static final String UPDATE_STATE =
            "UPDATE msg_list_dy SET state=? WHERE session_id=? AND account_id=?";

    private static final String DELETE_MSGLISTDY =
            "DELETE FROM msg_list_dy WHERE session_id=? AND account_id=?";

    /**
     * Only rows of this account whose state is 0, 1 or 2 are deleted. Any other state value
     * survives.
     */
    private static final String DELETE_MSGLISTDY_BY_STATE =
            "DELETE FROM msg_list_dy WHERE state in (0,1,2) AND account_id=?";

    private static final String DELETE_MSGLISTDY_BY_ACCOUNTID =
            "DELETE FROM msg_list_dy WHERE account_id=?";

    /**
     * The unread count subquery matches msg_detail_dy on session_id alone and counts rows with
     * is_readed=0. A session with no details gives 0.
     */
    private static final String FIND_MSGLISTDYS = "SELECT session_id, from_account_id, to_id, to_type, account_id, modify_time," +
            " contact_modify_time,  (SELECT count(1) FROM msg_detail_dy d WHERE d.session_id=m.session_id AND d.is_readed=0) "
            + "unreaded_num, title, state,question_id FROM msg_list_dy m WHERE account_id=? ORDER BY modify_time desc";
    
    private static final String FIND_MSGLISTDYS_BY_FROMACCOUNTID = "SELECT session_id, from_account_id, to_id, to_type, account_id, modify_time," +
            " contact_modify_time,  (SELECT count(1) FROM msg_detail_dy d WHERE d.session_id=m.session_id AND d.is_readed=0) "
            + "unreaded_num, title, state,question_id FROM msg_list_dy m WHERE account_id=? AND from_account_id=? ORDER BY modify_time desc";
    
    /**
     * The text ends at "IN", so the caller has to append the parenthesised question id list and
     * any ORDER BY. queryForInSQL does both here.
     */
    public static final String FIND_FIND_MSGLISTDYS_BY_FROMACCOUNTID_AND_QUESTIONID 
                    = "SELECT session_id, from_account_id, to_id, to_type, account_id, modify_time," +
            " contact_modify_time,  (SELECT count(1) FROM msg_detail_dy d WHERE d.session_id = m.session_id "
            + "AND d.is_readed = 0) unreaded_num, title, state,question_id FROM msg_list_dy m "
            + "WHERE account_id = ? AND from_account_id = ? AND question_id IN";

    private static final String FIND_MSGLISTDYS_BY_TOACCOUNTID = "SELECT session_id, from_account_id, to_id, to_type, account_id, modify_time," +
            " contact_modify_time,  (SELECT count(1) FROM msg_detail_dy d WHERE d.session_id=m.session_id AND d.is_readed=0) "
            + "unreaded_num, title, state,question_id FROM msg_list_dy m WHERE account_id=? AND from_account_id<>? ORDER BY modify_time desc";
    
    public static final String FIND_MSGLISTDY_BY_SESSIONID = "SELECT session_id,from_account_id, to_id,to_type,account_id,title," +
    		"state,modify_time,contact_modify_time,question_id FROM msg_list_dy WHERE session_id=? AND account_id=?";
    
    private static final String FIND_MSGLISTDY_BY_TOACCOUNTTYPE = "SELECT to_id FROM msg_list_dy WHERE" +
    		" session_id=? AND account_id=?";

    public MsgListDyDao(Context context) {
    
    }

    public MsgListDy getMsgListDyBySessionId(String sessionId, final String accountId) {
        // An empty session or account id returns null without touching the database, the same
        // result as no matching row.
        if (Validators.isEmpty(sessionId) || Validators.isEmpty(accountId)) {
            return null;
        }
        
        return query(FIND_MSGLISTDY_BY_SESSIONID, new String[] {sessionId, accountId}, new SingleRowMapper<MsgListDy>() {
            
            @Override
            public MsgListDy mapRow(Cursor cs) throws SQLException {
                // The single-row callback reuses the shared mapper and passes 0 as the position.
                return new MMultiRowMapper().mapRow(cs, 0);
            }
        });
    }

    /**
     * 批量添加会话记录表
     * 
     * 
     * @param msgListDyList
     */
    public void addMsgListDyBatch(List<MsgListDy> msgListDyList) {
        if (!Validators.isEmpty(msgListDyList)) {
            List<Object[]> insertDatasList = new ArrayList<Object[]>();
            for (MsgListDy msgListDy : msgListDyList) {
                // The indexes 0 to 9 mirror the column order of INSERT_MSGLISTDY. Reordering
                // either one shifts values into the wrong columns.
                Object[] datas = new Object[10];
                datas[0] = msgListDy.getSeesionId();
                datas[1] = msgListDy.getFromAccountId();
                datas[2] = msgListDy.getToId();
                datas[3] = msgListDy.getToType();
                datas[4] = msgListDy.getAccountId();// 会话所属账号ID
                datas[5] = msgListDy.getTitle();
                datas[6] = msgListDy.getState();
                
                // A null modify time is stored as the current time, formatted to the second.
                datas[7] =
                        DateUtils.date2StringBySecond(msgListDy.getModifyTime() == null ? new Date() : msgListDy
                                .getModifyTime());
                // A null contact modify time also defaults to now, so the two times can differ by
                // the few moments spent building the batch.
                datas[8] =
                        DateUtils.date2StringBySecond(msgListDy.getContactModifyTime() == null ? new Date()
                                : msgListDy.getContactModifyTime());
                
                datas[9] = msgListDy.getQuestionId();
                insertDatasList.add(datas);
            }
            // All rows go through one updateBatch call. An empty or null list skips it entirely.
            updateBatch(INSERT_MSGLISTDY, insertDatasList);
        }

    }

    /**
     * 添加会话记录表
     * 
     * 
     * @param msgListDy
     */
    public void addMsgListDy(MsgListDy msgListDy) {
        if (msgListDy != null) {
            update(INSERT_MSGLISTDY, new Object[] {msgListDy.getSeesionId(), msgListDy.getFromAccountId(), msgListDy.getToId(),
                    msgListDy.getToType(), msgListDy.getAccountId(), msgListDy.getTitle(), msgListDy.getState(),
                    DateUtils.date2StringBySecond(msgListDy.getModifyTime() == null ? new Date() : msgListDy
                            .getModifyTime()), DateUtils.date2StringBySecond(msgListDy.getContactModifyTime() == null ? new Date() : msgListDy.getContactModifyTime()),
                            msgListDy.getQuestionId()});
        }
    }
    
    /**
     * 添加会话记录，如果之前没有该主键的记录
     * 
     * 
     * @param msgListDy
     */
    public boolean addMsgListDyIfNotExists(MsgListDy msgListDy) {
        boolean result = false;
        if (msgListDy != null) {
            // Existence is checked on the session_id plus account_id pair. Only whether rows come
            // back matters; the mapped to_id values are not used afterwards.
            List<MsgListDy> list = query(FIND_MSGLISTDY_BY_TOACCOUNTTYPE, new String[] {msgListDy.getSeesionId(), 
                    msgListDy.getAccountId()}, new MultiRowMapper<MsgListDy>() {
                
                @Override
                public MsgListDy mapRow(Cursor cs, int position) throws SQLException {
                    MsgListDy entity = new MsgListDy();
                    entity.setToId(cs.getColumnName(cs.getColumnIndex("to_id")));
                    return entity;
                }
            });
            // The insert runs only when no row exists for this pair. Any exception from it is
            // logged and not rethrown.
            if (Validators.isEmpty(list)) {
                try {
                    update(INSERT_MSGLISTDY, new Object[] {msgListDy.getSeesionId(), msgListDy.getFromAccountId(), msgListDy.getToId(),
                            msgListDy.getToType(), msgListDy.getAccountId(), msgListDy.getTitle(), msgListDy.getState(),
                            DateUtils.date2StringBySecond(msgListDy.getModifyTime() == null ? new Date() : msgListDy.getModifyTime()),
                            DateUtils.date2StringBySecond(msgListDy.getContactModifyTime() == null ? new Date() : msgListDy.getContactModifyTime()),
                            msgListDy.getQuestionId()});
                } catch (Exception e) {
                    LogUtils.error(e);
                }
                // true means no row existed before the insert was attempted. false covers both a
                // null argument and an existing row.
                result = true;
            }
        }
        return result;
    }

    /**
     * 根据会话ID修改更新时间
     * 
     * @param sessionId
     * @param accountId
     * @param date
     */
    public void modifyModifyTime(String sessionId, String accountId, Date date) {
        // The update is skipped silently when either id is empty or the date is null.
        if (!Validators.isEmpty(sessionId) && !Validators.isEmpty(accountId) && date != null) {
            update(UPDATE_MODIFYTIME, new Object[] {DateUtils.date2StringBySecond(date), sessionId, accountId});
        }
    }

    /**
     * 根据会话ID修改查看状态
     */
    public void modifyState(int state, String sessionId, String accountId) {
        if (!Validators.isEmpty(sessionId) && !Validators.isEmpty(accountId)) {
            // state is written as given, with no range check here.
            update(UPDATE_STATE, new Object[] {state, sessionId, accountId});
        }
    }

    /**
     * 删除会话(根据会话ID）
     *
     * @param sessionId
     * @param accountId
     */
    public void removeMsgListDy(String sessionId, String accountId) {
        if (!Validators.isEmpty(sessionId) && !Validators.isEmpty(accountId)) {
            update(DELETE_MSGLISTDY, new Object[] {sessionId, accountId});
        }
    }

    /**
     * 删除状态为0、1、2的会话
     *
     *
     * @param accountId
     */
    public void removeMsgListDyByState(String accountId) {

        // An empty account id skips the delete, so no rows are touched.
        if (!Validators.isEmpty(accountId)) {
            update(DELETE_MSGLISTDY_BY_STATE, new Object[] {accountId});
        }
    }

    /**
     * 根据accountId删除会话表
     * 
     * 
     * @param accountId
     */
    public void removeAllMsgListByAcccountId(String accountId) {

        // An empty account id skips the delete. Otherwise every session row of the account goes,
        // whatever its state.
        if (!Validators.isEmpty(accountId)) {
            update(DELETE_MSGLISTDY_BY_ACCOUNTID, new Object[] {accountId});
        }
    }

    /**
     * 查找当前用户的所有会话
     */
    public List<MsgListDy> getMsgListDys(final String accountId) {
        // accountId is passed to the query as is, with no emptiness check, unlike the other
        // methods.
        List<MsgListDy> msgListDyList = query(FIND_MSGLISTDYS, new String[] {accountId}, new MultiRowMapper<MsgListDy>() {

                    @Override
                    public MsgListDy mapRow(Cursor cs, int arg1) throws SQLException {
                        MsgListDy msgListDy = new MsgListDy();
                        msgListDy.setSeesionId(cs.getString(cs.getColumnIndex("session_id")));
                        msgListDy.setFromAccountId(cs.getString(cs.getColumnIndex("from_account_id")));
                        msgListDy.setAccountId(cs.getString(cs.getColumnIndex("account_id")));
                        msgListDy.setToId(cs.getString(cs.getColumnIndex("to_id")));
                        msgListDy.setToType(cs.getInt(cs.getColumnIndex("to_type")));
                        msgListDy.setModifyTime(DateUtils.string2DateTime(cs.getString(cs
                                .getColumnIndex("modify_time"))));
                        
                        msgListDy.setContactModifyTime(DateUtils.string2DateTime(cs.getString(cs
                                .getColumnIndex("contact_modify_time"))));
                        msgListDy.setUnreadedNum(cs.getInt(cs.getColumnIndex("unreaded_num")));
                        msgListDy.setTitle(cs.getString(cs.getColumnIndex("title")));
                        msgListDy.setState(cs.getInt(cs.getColumnIndex("state")));
                        msgListDy.setQuestionId(cs.getString(cs.getColumnIndex("question_id")));
                        return msgListDy;
                    }
                });
        return msgListDyList;
    }
    
    public List<MsgListDy> getMsgListDysByFromAccountId(final String accountId) {
        // The same id binds both account_id and from_account_id, so this returns sessions owned
        // and started by this account, newest modify_time first.
        List<MsgListDy> msgListDyList = query(FIND_MSGLISTDYS_BY_FROMACCOUNTID, new String[] {accountId, accountId}, new MultiRowMapper<MsgListDy>() {
            
            @Override
            public MsgListDy mapRow(Cursor cs, int arg1) throws SQLException {
                MsgListDy msgListDy = new MsgListDy();
                msgListDy.setSeesionId(cs.getString(cs.getColumnIndex("session_id")));
                msgListDy.setFromAccountId(cs.getString(cs.getColumnIndex("from_account_id")));
                msgListDy.setAccountId(cs.getString(cs.getColumnIndex("account_id")));
                msgListDy.setToId(cs.getString(cs.getColumnIndex("to_id")));
                msgListDy.setToType(cs.getInt(cs.getColumnIndex("to_type")));
                msgListDy.setModifyTime(DateUtils.string2DateTime(cs.getString(cs
                                .getColumnIndex("modify_time"))));
                
                msgListDy.setContactModifyTime(DateUtils.string2DateTime(cs.getString(cs
                                .getColumnIndex("contact_modify_time"))));
                msgListDy.setUnreadedNum(cs.getInt(cs.getColumnIndex("unreaded_num")));
                msgListDy.setTitle(cs.getString(cs.getColumnIndex("title")));
                msgListDy.setState(cs.getInt(cs.getColumnIndex("state")));
                msgListDy.setQuestionId(cs.getString(cs.getColumnIndex("question_id")));
                return msgListDy;
            }
        });
        return msgListDyList;
    }
    
    public List<MsgListDy> getMsgListDysByFromAccountIdAndQuestionId(String accountId, String... quesitonIds) {
        // An empty account id or no question ids returns null rather than an empty list, and no
        // query runs.
        if (Validators.isEmpty(accountId) || Validators.isEmpty(quesitonIds)) {
            return null;
        }
        
        // The two accountId values fill account_id and from_account_id, so this matches only
        // sessions the account started. The IN list is built from quesitonIds, and the ORDER BY
        // clause goes after it.
        List<MsgListDy> msgListDyList = queryForInSQL(FIND_FIND_MSGLISTDYS_BY_FROMACCOUNTID_AND_QUESTIONID, 
                new String[] {accountId, accountId}, quesitonIds, "ORDER BY modify_time DESC", new MMultiRowMapper());
        return msgListDyList;
    }
    
    public List<MsgListDy> getMsgListDysByToAccountId(final String accountId) {
        // from_account_id<>? keeps only sessions owned by this account but started by someone
        // else, the opposite of getMsgListDysByFromAccountId.
        List<MsgListDy> msgListDyList = query(FIND_MSGLISTDYS_BY_TOACCOUNTID, new String[] {accountId, accountId}, new MultiRowMapper<MsgListDy>() {
            
            @Override
            public MsgListDy mapRow(Cursor cs, int arg1) throws SQLException {
                MsgListDy msgListDy = new MsgListDy();
                msgListDy.setSeesionId(cs.getString(cs.getColumnIndex("session_id")));
                msgListDy.setFromAccountId(cs.getString(cs.getColumnIndex("from_account_id")));
                msgListDy.setAccountId(cs.getString(cs.getColumnIndex("account_id")));
                msgListDy.setToId(cs.getString(cs.getColumnIndex("to_id")));
                msgListDy.setToType(cs.getInt(cs.getColumnIndex("to_type")));
                msgListDy.setModifyTime(DateUtils.string2DateTime(cs.getString(cs
                                .getColumnIndex("modify_time"))));
                
                msgListDy.setContactModifyTime(DateUtils.string2DateTime(cs.getString(cs
                                .getColumnIndex("contact_modify_time"))));
                msgListDy.setUnreadedNum(cs.getInt(cs.getColumnIndex("unreaded_num")));
                msgListDy.setTitle(cs.getString(cs.getColumnIndex("title")));
                msgListDy.setState(cs.getInt(cs.getColumnIndex("state")));
                msgListDy.setQuestionId(cs.getString(cs.getColumnIndex("question_id")));
                return msgListDy;
            }
        });
        return msgListDyList;
    }

    /**
     * Shared mapper for queries that may lack the unreaded_num column. FIND_MSGLISTDY_BY_SESSIONID
     * has no such column, so this mapper never reads it, and unreadedNum stays unset even for the
     * IN query that does select it.
     */
    private class MMultiRowMapper implements MultiRowMapper<MsgListDy> {
        
        @Override
        public MsgListDy mapRow(Cursor cs, int arg1) throws SQLException {
            MsgListDy msgListDy = new MsgListDy();
            msgListDy.setSeesionId(cs.getString(cs.getColumnIndex("session_id")));
            msgListDy.setFromAccountId(cs.getString(cs.getColumnIndex("from_account_id")));
            msgListDy.setAccountId(cs.getString(cs.getColumnIndex("account_id")));
            msgListDy.setToId(cs.getString(cs.getColumnIndex("to_id")));
            msgListDy.setToType(cs.getInt(cs.getColumnIndex("to_type")));
            msgListDy.setModifyTime(DateUtils.string2DateTime(cs.getString(cs
                            .getColumnIndex("modify_time"))));
            
            msgListDy.setContactModifyTime(DateUtils.string2DateTime(cs.getString(cs
                            .getColumnIndex("contact_modify_time"))));
            msgListDy.setTitle(cs.getString(cs.getColumnIndex("title")));
            msgListDy.setState(cs.getInt(cs.getColumnIndex("state")));
            msgListDy.setQuestionId(cs.getString(cs.getColumnIndex("question_id")));
            return msgListDy;
        }
    }
    
}
