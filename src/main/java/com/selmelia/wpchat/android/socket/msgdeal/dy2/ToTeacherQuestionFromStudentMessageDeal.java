/*
 * Stores a question sent from a student to a teacher. It acknowledges, maps the JSON payload field
 * by field onto a Question with state 20, and makes sure the sender account exists locally. It
 * fills in the sender's name, inserts the question if it is absent and broadcasts so the teacher's
 * list refreshes.
 */
package com.selmelia.wpchat.android.socket.msgdeal.dy2;

import android.content.Intent;

import com.selmelia.andframe.bigapple.utils.DateUtils;
import com.selmelia.wpchat.android.db.dy.QuestionDao;
import com.selmelia.wpchat.android.entity.Account;
import com.selmelia.wpchat.android.entity.dy.Question;
import com.selmelia.wpchat.android.model.user.AccountModel;
import com.selmelia.wpchat.android.socket.msgdeal.BasicAction;
import com.selmelia.wpchat.android.util.JsonUtils;
import com.selmelia.wpchat.android.util.LogUtils;

import net.quatenex.weixinserver.message.common.AbstractMessage;
import net.quatenex.weixinserver.message.wpdy2.ToTeacherQuestionFromStudentMessage;
import net.quatenex.weixinserver.message.wpdy2.resp.ToTeacherQuestionFromStudentRespMessage;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

/**
 * 给老师发提问
 */
public class ToTeacherQuestionFromStudentMessageDeal extends BasicAction {

	@Override
	protected void doDealMessage(AbstractMessage msg) {
		// The acknowledgement is sent before parsing, so a bad payload is still answered.
		responseMessage(new ToTeacherQuestionFromStudentRespMessage());
		ToTeacherQuestionFromStudentMessage sendMsg = (ToTeacherQuestionFromStudentMessage) msg;
		try {
			JSONObject retObj = new JSONObject(sendMsg.getMessage());
			Question question = new Question();
			question.setId(JsonUtils.getString(retObj, "id"));
			question.setAccountId(loginedUser.getAccountId());
			question.setFromAccountId(JsonUtils.getString(retObj, "fromAccountId"));// 学生id
			question.setText(JsonUtils.getString(retObj, "content"));
			question.setPicUrl(JsonUtils.getString(retObj, "picUrl"));
			// Both timestamps are parsed from strings with DateUtils. Any exception they raise
			// lands in the catch below.
			question.setCreationTime(DateUtils.string2DateTime(JsonUtils.getString(retObj, "creationTime")));
			question.setExpiredTime(DateUtils.string2DateTime(JsonUtils.getString(retObj, "expiredTime")));
			question.setTypeId(JsonUtils.getString(retObj, "typeId"));
			question.setPicCount(JsonUtils.getInt(retObj, "picCount"));
			question.setState(20);// 20 未接受
			question.setAccountCode(JsonUtils.getString(retObj, "accountCode"));// 该提问涉及到的学生code
			question.setType(JsonUtils.getInt(retObj, "type"));
			question.setAmount(JsonUtils.getInt(retObj, "amount"));
			question.setScore(JsonUtils.getInt(retObj, "score"));
			question.setToAccountId(JsonUtils.getString(retObj, "toAccountId"));
			question.setToAgencyId(JsonUtils.getString(retObj, "toAgencyId"));
			
			// Runs before the account lookup below, so a sender not stored yet may be added first.
			AccountModel.instance(context).addNotExistUser(loginedUser, true, question.getFromAccountId());

			// 存储提问前添加学生名称，以便于列表查询时使用
			Account account = AccountModel.instance(context).getAccountByAccountId(
					JsonUtils.getString(retObj, "fromAccountId"));// 学生id
			if (account != null) {
				// Prefers fromAccountName from the payload and falls back to the account's real
				// name when it is empty. If no account is found, the name stays unset even when
				// the payload has one.
				question.setFromAccountName(StringUtils.defaultIfEmpty(JsonUtils.getString(retObj, "fromAccountName"),
						account.getRealName()));// 学生
			}

			QuestionDao questionDao = new QuestionDao(context);

			// 没有的话再添加
			questionDao.addQuestionInNotExists(question);

			context.sendBroadcast(new Intent("to.teacher.has.student.question"));
		} catch (Exception e) {
			LogUtils.error(e);
		}
	}

}
