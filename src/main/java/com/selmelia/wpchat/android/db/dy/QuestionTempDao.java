/*
 * Keeps a separate question_temp table of questions per account, with fewer columns than the main
 * question table (no to_account_id or to_agency_id). Batches can be written by first deleting any
 * rows with the same id and account and then inserting, so a reloaded list replaces rows instead
 * of duplicating them. Reads come newest first and go through MMultiRowMapper, and one read leaves
 * out the questions an account sent itself. Each method returns without touching the database when
 * a required id or list is empty.
 */
package com.selmelia.wpchat.android.db.dy;

import android.content.Context;
import android.database.Cursor;

import com.dazzle.bigappleui.utils.DateUtils;
import com.selmelia.andframe.bigapple.db.BasicDao2;
import com.selmelia.andframe.bigapple.db.callback.MultiRowMapper;
import com.selmelia.andframe.bigapple.db.callback.SingleRowMapper;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.wpchat.android.entity.dy.Question;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class QuestionTempDao extends BasicDao2 {

	/**
	 * The 15 values bind in column order, so the array built in addQuestionBatch must follow it
	 * exactly.
	 */
	private static final String INSERT_QUESTION = "INSERT INTO question_temp(id,account_id,from_account_id,text,pic_url,type_id,state,pic_count,creation_time,"
			+ "expired_time,from_account_name,amount,account_code,type,score) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
	private static final String FIND_QUESTIONLIST_BY_ACCOUNTID = "SELECT * FROM question_temp WHERE account_id=? ORDER BY creation_time DESC";
	/**
	 * Rows whose from_account_id equals account_id are dropped; a NULL from_account_id also fails
	 * the <> test in SQL, so those rows are dropped too.
	 */
	private static final String FIND_QUESTIONLIST_BY_ACCOUNTID_NOT_OWN = "SELECT * FROM question_temp WHERE account_id=? AND from_account_id<> account_id ORDER BY creation_time DESC";
	private static final String DELETE_QUESTION_BY_ACCOUNTID = "DELETE FROM question_temp WHERE account_id=?";
	private static final String DELETE_QUESTION_BY_ID = "DELETE FROM question_temp WHERE id=? AND account_id=?";
	private static final String UPDATE_STATE_BY_ID = "UPDATE question_temp SET state=? WHERE id=? AND account_id=?";

	private static final String FIND_QUESTIONLIST_BY_ID = "SELECT * FROM question_temp WHERE id=? AND account_id=?";

	public QuestionTempDao(Context context) {
	}

	public void modifyStateById(String id, int state, String accountId) {
		if (Validators.isEmpty(id) || Validators.isEmpty(accountId)) {
			return;
		}

		update(UPDATE_STATE_BY_ID, new Object[] { state, id, accountId });
	}

	/**
	 * Deleting first makes re-adding a question already stored for the same id and account replace
	 * it; the delete and the insert are two separate batch calls.
	 */
	public void addQuestionBatchIfExistsThenDel(List<Question> questionList) {
		if (Validators.isEmpty(questionList)) {
			return;
		}
		// 先删
		this.removeQuestionByIds(questionList);
		// 再新增
		addQuestionBatch(questionList);
	}

	/**
	 * Inserts the list as given, without deleting first; exceptions from updateBatch are not
	 * caught here.
	 */
	public void addQuestionBatch(List<Question> questionList) {
		if (Validators.isEmpty(questionList)) {
			return;
		}
		List<Object[]> insertDatas = new ArrayList<Object[]>();
		Object[] datas = null;
		for (Question question : questionList) {
			datas = new Object[] { question.getId(), question.getAccountId(), question.getFromAccountId(), question.getText(), question.getPicUrl(),
					question.getTypeId(), question.getState(), question.getPicCount(),

					DateUtils.date2StringBySecond(question.getCreationTime()), DateUtils.date2StringBySecond(question.getExpiredTime()),
					question.getFromAccountName(), question.getAmount(), question.getAccountCode(), question.getType(), question.getScore() };
			insertDatas.add(datas);
		}
		updateBatch(INSERT_QUESTION, insertDatas);
	}

	/**
	 * Clears all temp rows of the account.
	 */
	public void removeQuestionByAccountId(String accountId) {
		if (Validators.isEmpty(accountId)) {
			return;
		}
		update(DELETE_QUESTION_BY_ACCOUNTID, new String[] { accountId });
	}

	public void removeQuestionById(String id, String accountId) {
		if (Validators.isEmpty(id) || Validators.isEmpty(accountId)) {
			return;
		}
		update(DELETE_QUESTION_BY_ID, new String[] { id, accountId });
	}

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

	public List<Question> getQuestionListByAccountId(String accountId) {
		if (Validators.isEmpty(accountId)) {
			return new ArrayList<Question>();
		}
		return query(FIND_QUESTIONLIST_BY_ACCOUNTID, new String[] { accountId }, new MMultiRowMapper());
	}

	public List<Question> getQuestionListByAccountIdNotOwn(String accountId) {
		if (Validators.isEmpty(accountId)) {
			return new ArrayList<Question>();
		}
		return query(FIND_QUESTIONLIST_BY_ACCOUNTID_NOT_OWN, new String[] { accountId }, new MMultiRowMapper());
	}

	/**
	 * Each row takes its new state from its own Question but its account from the argument, so the
	 * account ids held in the list are ignored.
	 */
	public void modifyStateByIds(List<Question> questionList, String accountId) {
		if (Validators.isEmpty(questionList) || Validators.isEmpty(accountId)) {
			return;
		}
		List<Object[]> datasList = new ArrayList<Object[]>();
		Object[] datas = null;
		for (Question question : questionList) {
			datas = new Object[] { question.getState(), question.getId(), accountId };
			datasList.add(datas);
		}
		updateBatch(UPDATE_STATE_BY_ID, datasList);
	}

	public Question getQuestionById(String id, String accountId) {
		if (Validators.isEmpty(id) || Validators.isEmpty(accountId)) {
			return null;
		}

		// Returns null on empty arguments; the current row is mapped with index 0 by the shared
		// mapper.
		return query(FIND_QUESTIONLIST_BY_ID, new String[] { id, accountId }, new SingleRowMapper<Question>() {
			@Override
			public Question mapRow(Cursor cs) throws SQLException {
				return new MMultiRowMapper().mapRow(cs, 0);
			}
		});
	}

	/**
	 * Reads, by column name, the 15 columns that INSERT_QUESTION writes and parses the two time
	 * strings back to dates; the index argument is not used.
	 */
	private class MMultiRowMapper implements MultiRowMapper<Question> {
		@Override
		public Question mapRow(Cursor cs, int index) throws SQLException {
			Question question = new Question();
			question.setId(cs.getString(cs.getColumnIndex("id")));
			question.setAccountId(cs.getString(cs.getColumnIndex("account_id")));
			question.setFromAccountId(cs.getString(cs.getColumnIndex("from_account_id")));
			question.setText(cs.getString(cs.getColumnIndex("text")));
			question.setPicUrl(cs.getString(cs.getColumnIndex("pic_url")));
			question.setTypeId(cs.getString(cs.getColumnIndex("type_id")));
			question.setState(cs.getInt(cs.getColumnIndex("state")));
			question.setPicCount(cs.getInt(cs.getColumnIndex("pic_count")));
			question.setCreationTime(DateUtils.string2DateTime(cs.getString(cs.getColumnIndex("creation_time"))));
			question.setExpiredTime(DateUtils.string2DateTime(cs.getString(cs.getColumnIndex("expired_time"))));
			question.setFromAccountName(cs.getString(cs.getColumnIndex("from_account_name")));
			question.setAmount(cs.getInt(cs.getColumnIndex("amount")));
			question.setAccountCode(cs.getString(cs.getColumnIndex("account_code")));
			question.setType(cs.getInt(cs.getColumnIndex("type")));
			question.setScore(cs.getInt(cs.getColumnIndex("score")));
			return question;
		}
	}
}
