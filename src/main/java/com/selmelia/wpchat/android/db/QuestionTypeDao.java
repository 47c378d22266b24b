/*
 * Loads and reads question types from the question_type table, each with an id, a name and a level
 * code. Inserts go as one batch through the inherited updateBatch. Every read maps its rows with
 * the shared MMultiRowMapper, whether the caller wants a list, one object or a map keyed by id.
 */
package com.selmelia.wpchat.android.db;

import android.content.Context;
import android.database.Cursor;

import com.selmelia.andframe.bigapple.db.BasicDao2;
import com.selmelia.andframe.bigapple.db.callback.MapRowMapper;
import com.selmelia.andframe.bigapple.db.callback.MultiRowMapper;
import com.selmelia.andframe.bigapple.db.callback.SingleRowMapper;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.wpchat.android.entity.dy.QuestionType;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class QuestionTypeDao extends BasicDao2{
	
	private static final String INSERT_QUESTIONTYPE = "INSERT INTO question_type(id, name, level_code) VALUES(?,?,?)";
	
	private static final String FIND_QUESTIONTYPE = "SELECT * FROM question_type order by id";

	private static final String FIND_QUESTIONTYPE_BY_ID = "SELECT * FROM question_type WHERE id=?";
	
	/**
	 * 排除id = 00000000000000000000000000000000 的那个，它是数据库用于表示：所有
	 */
	private static final String FIND_QUESTIONTYPE_NOT_INCLUDE_ALL = "SELECT * FROM question_type WHERE id <> '00000000000000000000000000000000'";
	
	public QuestionTypeDao(Context context) {
	}

	public void addQuestionTypes(List<QuestionType> questionTypeList) {
		if (Validators.isEmpty(questionTypeList)) {
			return;
		}
		
		ArrayList<Object[]> insertDatasList = new ArrayList<Object[]>();
		for (QuestionType questionType : questionTypeList) {
			// Values follow the column order of INSERT_QUESTIONTYPE: id, name, level_code.
			Object[] datas = new Object[] {
					questionType.getId(), 
					questionType.getName(), 
					questionType.getLevelCode()};
			insertDatasList.add(datas);
		}
		String sql = INSERT_QUESTIONTYPE;
		updateBatch(sql, insertDatasList);
	}

	public List<QuestionType> getAllQuestionTypes() {
		
		// Passes null arguments because FIND_QUESTIONTYPE has no placeholders; rows come back
		// ordered by id.
		return query(FIND_QUESTIONTYPE, null, new MMultiRowMapper());
	}
	
	public List<QuestionType> getQuestionTypesNotIncludeAll(){
		// Unlike getAllQuestionTypes, this query has no ORDER BY, so no row order is set.
		return query(FIND_QUESTIONTYPE_NOT_INCLUDE_ALL, null, new MMultiRowMapper());
	}
	
	public QuestionType getQuestionTypeById(String id) {
		// Returns null for an empty id without querying.
		if(Validators.isEmpty(id)){
			return null;
		}
		return query(FIND_QUESTIONTYPE_BY_ID, new String[]{ id }, new SingleRowMapper<QuestionType>() {

			@Override
			public QuestionType mapRow(Cursor cs) throws SQLException {
				// Reuses the list mapper for the single row; the row number 0 passed here is
				// ignored by that mapper.
				return new MMultiRowMapper().mapRow(cs, 0);
			}
		});
	}
	
	public Map<String, QuestionType> getId2QuestionTypeMap(){
		return query(FIND_QUESTIONTYPE, null,  new MapRowMapper<String, QuestionType>() {

			@Override
			public String mapRowKey(Cursor cs, int rowNum) throws SQLException {
				// The map key is read from the same id column that the value mapper stores in the
				// object.
				return cs.getString(cs.getColumnIndex("id"));
			}

			@Override
			public QuestionType mapRowValue(Cursor cs, int rowNum) throws SQLException {
				return new MMultiRowMapper().mapRow(cs, rowNum);
			}
		});
	}
	
	/**
	 * Reads id, name and level_code by column name, so it fits every SELECT * result in this
	 * class; rowNum is never used.
	 */
	private class MMultiRowMapper implements MultiRowMapper<QuestionType> {
		@Override
		public QuestionType mapRow(Cursor cs, int rowNum) throws SQLException {
			QuestionType questionType = new QuestionType();
			questionType.setId(cs.getString(cs.getColumnIndex("id")));
			questionType.setName(cs.getString(cs.getColumnIndex("name")));
			questionType.setLevelCode(cs.getString(cs.getColumnIndex("level_code")));
			return questionType;
		}
	};
}
