/*
 * Stores and reads Question rows in the local question table, and every WHERE clause except the
 * creation-time update filters on the owning account_id. Writers turn Question objects into
 * positional parameter arrays and hand them to the inherited update or updateBatch. Readers pass
 * SQL and a mapper to the inherited query or queryForInSQL, and every mapper goes through
 * MMultiRowMapper to rebuild a Question from the cursor. Dates are written as strings with
 * DateUtils.date2StringBySecond and parsed back with DateUtils.string2DateTime. When a required id
 * or list is empty, most methods return without touching the database, or return an empty result.
 */
package com.selmelia.wpchat.android.db.dy;

import android.content.Context;
import android.database.Cursor;

import com.dazzle.bigappleui.utils.DateUtils;
import com.selmelia.andframe.bigapple.db.BasicDao2;
import com.selmelia.andframe.bigapple.db.callback.MapRowMapper;
import com.selmelia.andframe.bigapple.db.callback.MultiRowMapper;
import com.selmelia.andframe.bigapple.db.callback.SingleRowMapper;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.wpchat.android.entity.dy.Question;
import com.selmelia.wpchat.android.util.LogUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class QuestionDao extends BasicDao2 {
	/**
	 * The 17 placeholders bind in column order, so the arrays built in addQuestion and
	 * batchAddQuestion must list the getters in exactly this order; adding a column means changing
	 * all three in step.
	 */
	private static final String INSERT_QUESTION = "INSERT INTO question(id,account_id,from_account_id,text,pic_url,type_id,state,pic_count,creation_time,"
			+ "expired_time,to_account_id,from_account_name,amount,account_code,type,to_agency_id,score) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
	private static final String UPDATE_QUESTION_TOACCOUNTID = "UPDATE question SET to_account_id=? WHERE id=? AND account_id=?";
	private static final String UPDATE_STATE_BY_ID = "UPDATE question SET state=? WHERE id=? AND account_id=?";
	private static final String UPDATE_STATE_AND_TOACCOUNTID_BY_ID = "UPDATE question SET state=?,to_account_id=? WHERE id=? AND account_id=?";
	/**
	 * The first placeholder is the state to write and the last is the state to match, so one call
	 * moves every row of an account from one state to another.
	 */
	private static final String UPDATE_UNREAD_TO_READED_BY_ACCOUNTID = "UPDATE question SET state=? WHERE account_id=? AND state=?";
	/**
	 * Unlike the other updates this matches on id alone, so a question id stored under several
	 * accounts gets the new time in all of them.
	 */
	private static final String UPDATE_CREATION_TIME_BY_ID = "UPDATE question set creation_time=? WHERE id=?";
	private static final String UPDATE_STATE_AND_CREATIONTIME_BY_ID = "UPDATE question SET state=?,creation_time=? WHERE id=? AND account_id=?";
	private static final String DELETE_QUESTION_BY_ID = "DELETE FROM question WHERE id=? AND account_id=?";
	/**
	 * Deletes only rows whose state is 0 or 1; these values are fixed in the SQL, not bound.
	 */
	private static final String DELETE_QUESTION_BY_STATE = "DELETE FROM question WHERE state in(0,1) AND account_id=?";

	/**
	 * The statements ending in IN are incomplete on their own: queryForInSQL receives them
	 * together with the values for the IN list and any trailing clause, such as the ORDER BY.
	 */
	private static final String FIND_QUESTIONLIST_BY_ACCOUNTID = "SELECT * FROM question WHERE account_id=? AND state IN";
	private static final String FIND_QUESTION_BY_FROMACCOUNTID_AND_STATE = "SELECT * FROM question WHERE account_id=? AND from_account_id=? AND state IN";
	private static final String FIND_QUESTION_BY_FROMACCOUNTID = "SELECT * FROM question WHERE account_id=? AND from_account_id=? ORDER BY creation_time DESC";
	private static final String FIND_QUESTIONLIST_BY_TYPEID = "SELECT * FROM question WHERE account_id=? AND from_account_id=? AND type_id=? ORDER BY creation_time DESC";
	private static final String FIND_QUESTION_BY_IDS_IN = "SELECT * FROM question WHERE account_id=? AND id IN";
	private static final String FIND_QUESTION_BY_TYPEID_AND_IDS_IN = "SELECT * FROM question WHERE account_id=? AND type_id=? AND id IN";
	private static final String FIND_QUESTION_BY_ID = "SELECT * FROM question WHERE id=? AND account_id=?";

	public QuestionDao(Context context) {
	}

	public void modifyQuestionToAccountId(String toAccountId, String id, String accountId) {
		if (Validators.isEmpty(id) || Validators.isEmpty(accountId)) {
			return;
		}
		update(UPDATE_QUESTION_TOACCOUNTID, new Object[] { toAccountId, id, accountId });
	}

	/**
	 * state1 is the state matched and state2 the state written; calling with (acc, 0, 1) binds {1,
	 * acc, 0} and turns every state-0 row of acc into state 1.
	 */
	public void modifyUnreadToReadedByAccountId(String accountId, int state1, int state2) {
		if (Validators.isEmpty(accountId)) {
			return;
		}

		update(UPDATE_UNREAD_TO_READED_BY_ACCOUNTID, new Object[] { state2, accountId, state1 });
	}

	public void modifyCreationTimeById(String id, Date creationTime) {
		if (Validators.isEmpty(id)) {
			return;
		}
		update(UPDATE_CREATION_TIME_BY_ID, new Object[] { DateUtils.date2StringBySecond(creationTime), id });
	}

	public void modifyStateById(String id, int state, String accountId) {
		if (Validators.isEmpty(accountId) || Validators.isEmpty(id)) {
			return;
		}

		update(UPDATE_STATE_BY_ID, new Object[] { state, id, accountId });
	}

	public void modifyStateAndCreationTimeById(String id, int state, Date createTime, String accountId) {
		// Both the id and the new time are required; a null createTime leaves the row unchanged.
		if (Validators.isEmpty(id) || createTime == null) {
			return;
		}
		if (Validators.isEmpty(accountId)) {
			return;
		}

		update(UPDATE_STATE_AND_CREATIONTIME_BY_ID, new Object[] { state, DateUtils.date2StringBySecond(createTime), id, accountId });
	}

	public void removeQuestionById(String id, String accountId) {
		if (Validators.isEmpty(id) || Validators.isEmpty(accountId)) {
			return;
		}
		update(DELETE_QUESTION_BY_ID, new String[] { id, accountId });
	}

	public void removeQuestionByState(String accountId) {
		if (Validators.isEmpty(accountId)) {
			return;
		}
		update(DELETE_QUESTION_BY_STATE, new String[] { accountId });
	}

	/**
	 * Each listed question is deleted under its own id and account id, all in one batch call.
	 */
	public void removeQuestionByIds(List<Question> ids) {
		if (Validators.isEmpty(ids)) {
			return;
		}
		List<Object[]> insertDatas = new ArrayList<Object[]>();
		Object[] datas = null;
		for (Question id : ids) {
			datas = new Object[] { id.getId(), id.getAccountId() };
			insertDatas.add(datas);
		}
		updateBatch(DELETE_QUESTION_BY_ID, insertDatas);
	}

	public void addQuestion(Question question) {
		if (question == null) {
			return;
		}
		// Any exception from the insert is logged and swallowed, so callers cannot tell whether
		// the row was written.
		try {
			update(INSERT_QUESTION, new Object[] { question.getId(), question.getAccountId(), question.getFromAccountId(), question.getText(),
					question.getPicUrl(), question.getTypeId(), question.getState(), question.getPicCount(),

					DateUtils.date2StringBySecond(question.getCreationTime()), DateUtils.date2StringBySecond(question.getExpiredTime()),
					question.getToAccountId(), question.getFromAccountName(), question.getAmount(), question.getAccountCode(), question.getType(),
					question.getToAgencyId(), question.getScore() });
		} catch (Exception e) {
			LogUtils.error(e);
		}
	}

	public void batchAddQuestion(List<Question> questionList) {
		if (Validators.isEmpty(questionList)) {
			return;
		}
		ArrayList<Object[]> insertDatasList = new ArrayList<Object[]>();
		for (Question question : questionList) {
			Object[] datas = new Object[] { question.getId(), question.getAccountId(), question.getFromAccountId(), question.getText(),
					question.getPicUrl(), question.getTypeId(), question.getState(), question.getPicCount(),

					DateUtils.date2StringBySecond(question.getCreationTime()), DateUtils.date2StringBySecond(question.getExpiredTime()),
					question.getToAccountId(), question.getFromAccountName(), question.getAmount(), question.getAccountCode(), question.getType(),
					question.getToAgencyId(), question.getScore() };
			insertDatasList.add(datas);
		}

		// Only the batch call is guarded; an exception while building the arrays, for example from
		// a null element in the list, still reaches the caller.
		try {
			updateBatch(INSERT_QUESTION, insertDatasList);
		} catch (Exception e) {
			LogUtils.error(e);
		}
	}

	/**
	 * Inserts only when getQuestionById finds no row for the question's own id and account; an
	 * existing row is left as it is, not updated.
	 */
	public void addQuestionInNotExists(Question question) {
		if (question == null) {
			return;
		}
		Question temp = getQuestionById(question.getId(), question.getAccountId());
		if (temp == null) {
			addQuestion(question);
		}
	}

	/**
	 * The existence check uses question.getAccountId(), while the update binds the accountId
	 * argument. For an existing row only state and to_account_id are rewritten, and the other
	 * columns keep their stored values.
	 */
	public void addOrModifyQuestion(Question question, String accountId) {
		if (question == null) {
			return;
		}

		Question temp = getQuestionById(question.getId(), question.getAccountId());
		if (temp == null) {
			addQuestion(question);
		} else {
			update(UPDATE_STATE_AND_TOACCOUNTID_BY_ID, new Object[] { question.getState(), question.getToAccountId(), question.getId(), accountId });
		}

	}

	/**
	 * The states are converted to strings for the IN list. With no accountId or no states, a new
	 * empty list is returned without a query; otherwise results come newest first.
	 */
	public List<Question> getQuestionListByState(String accountId, Integer... state) {
		if (Validators.isEmpty(accountId) || Validators.isEmpty(state)) {
			return new ArrayList<Question>();
		}
		String[] tempState = new String[state.length];
		int i = 0;
		for (Integer temp : state) {
			tempState[i++] = String.valueOf(temp);
		}
		return queryForInSQL(FIND_QUESTIONLIST_BY_ACCOUNTID, new String[] { accountId }, tempState, "ORDER BY creation_time DESC",
				new MMultiRowMapper());
	}

	public List<Question> getQuestionListByFromAccountId(String accountId) {
		if (Validators.isEmpty(accountId)) {
			return new ArrayList<Question>();
		}
		// Both placeholders get accountId, so this returns only rows whose from_account_id equals
		// the owning account_id, newest first.
		return query(FIND_QUESTION_BY_FROMACCOUNTID, new String[] { accountId, accountId }, new MMultiRowMapper());
	}

	/**
	 * Works like getQuestionListByState, but also requires from_account_id to equal accountId,
	 * because both placeholders get the same value.
	 */
	public List<Question> getQuestionListByFromAccountIdAndState(String accountId, Integer... state) {
		if (Validators.isEmpty(accountId)) {
			return new ArrayList<Question>();
		}

		String[] tempState = new String[state.length];
		int i = 0;
		for (Integer temp : state) {
			tempState[i++] = String.valueOf(temp);
		}

		return queryForInSQL(FIND_QUESTION_BY_FROMACCOUNTID_AND_STATE, new String[] { accountId, accountId }, tempState, "ORDER BY creation_time DESC",
				new MMultiRowMapper());
	}

	/**
	 * Only accountId is checked; fromAccountId and typeId are bound as given.
	 */
	public List<Question> getQuestionListByTypeId(String accountId, String fromAccountId, String typeId) {
		if (Validators.isEmpty(accountId)) {
			return new ArrayList<Question>();
		}
		return query(FIND_QUESTIONLIST_BY_TYPEID, new String[] { accountId, fromAccountId, typeId }, new MMultiRowMapper());
	}

	/**
	 * Builds a map keyed by the id column for the account's stored questions among ids, so ids
	 * with no stored row are absent. With no accountId or ids, the immutable empty map is
	 * returned.
	 */
	public Map<String, Question> getId2QuestionMapByIds(String accountId, String... ids) {
		if (Validators.isEmpty(accountId) || Validators.isEmpty(ids)) {
			return Collections.emptyMap();
		}

		return queryForInSQL(FIND_QUESTION_BY_IDS_IN, new String[] { accountId }, ids, null, new MapRowMapper<String, Question>() {
			@Override
			public String mapRowKey(Cursor cs, int index) throws SQLException {
				return cs.getString(cs.getColumnIndex("id"));
			}

			@Override
			public Question mapRowValue(Cursor cs, int index) throws SQLException {
				return new MMultiRowMapper().mapRow(cs, index);
			}
		});
	}

	public Map<String, Question> getId2QuestionMapByTypeAndIds(String accountId, String typeId, String... ids) {
		if (Validators.isEmpty(accountId) || Validators.isEmpty(ids) || Validators.isEmpty(typeId)) {
			return Collections.emptyMap();
		}

		// Same as getId2QuestionMapByIds, further limited to one type_id, which must be non-empty.
		return queryForInSQL(FIND_QUESTION_BY_TYPEID_AND_IDS_IN, new String[] { accountId, typeId }, ids, null, new MapRowMapper<String, Question>() {
			@Override
			public String mapRowKey(Cursor cs, int index) throws SQLException {
				return cs.getString(cs.getColumnIndex("id"));
			}

			@Override
			public Question mapRowValue(Cursor cs, int index) throws SQLException {
				return new MMultiRowMapper().mapRow(cs, index);
			}
		});
	}

	/**
	 * Returns null for empty arguments; otherwise the SingleRowMapper maps the cursor's current
	 * row, always passing index 0.
	 */
	public Question getQuestionById(String id, String accountId) {
		if (Validators.isEmpty(id) || Validators.isEmpty(accountId)) {
			return null;
		}

		return query(FIND_QUESTION_BY_ID, new String[] { id, accountId }, new SingleRowMapper<Question>() {
			@Override
			public Question mapRow(Cursor cs) throws SQLException {
				return new MMultiRowMapper().mapRow(cs, 0);
			}
		});
	}

	/**
	 * Shared conversion from a row to a Question. Columns are looked up by name, so the column
	 * order of SELECT * does not matter. Integer columns are read with getInt, and the two times
	 * are parsed back from their stored strings. The index argument is not used.
	 */
	private class MMultiRowMapper implements MultiRowMapper<Question> {
		@Override
		public Question mapRow(Cursor cs, int index) throws SQLException {
			Question question = new Question();
			question.setId(cs.getString(cs.getColumnIndex("id")));
			question.setAccountId(cs.getString(cs.getColumnIndex("account_id")));
			question.setText(cs.getString(cs.getColumnIndex("text")));
			question.setPicUrl(cs.getString(cs.getColumnIndex("pic_url")));
			question.setTypeId(cs.getString(cs.getColumnIndex("type_id")));
			question.setState(cs.getInt(cs.getColumnIndex("state")));
			question.setPicCount(cs.getInt(cs.getColumnIndex("pic_count")));
			question.setCreationTime(DateUtils.string2DateTime(cs.getString(cs.getColumnIndex("creation_time"))));
			question.setExpiredTime(DateUtils.string2DateTime(cs.getString(cs.getColumnIndex("expired_time"))));
			question.setToAccountId(cs.getString(cs.getColumnIndex("to_account_id")));
			question.setFromAccountId(cs.getString(cs.getColumnIndex("from_account_id")));
			question.setFromAccountName(cs.getString(cs.getColumnIndex("from_account_name")));
			question.setAmount(cs.getInt(cs.getColumnIndex("amount")));
			question.setScore(cs.getInt(cs.getColumnIndex("score")));
			question.setAccountCode(cs.getString(cs.getColumnIndex("account_code")));
			question.setType(cs.getInt(cs.getColumnIndex("type")));
			question.setToAgencyId(cs.getString(cs.getColumnIndex("to_agency_id")));
			return question;
		}
	}
}
