/*
 * Pulls the logged-in account's Q&A sessions and questions from the server, mirrors them into the
 * local MsgListDy and Question tables, and returns the other accounts found in them. onHttpRequest
 * posts the account id and parses the "qaSessions" array into session rows plus the question
 * attached to each. It then runs the session and question deletions, parses "qaQuestions" into
 * more questions, deletes again and batch-inserts both lists. Counterpart ids are gathered from
 * both arrays, leaving out the user's own id. Failures inside the request are turned into a false
 * Result with a short message rather than thrown.
 */
package com.selmelia.wpchat.android.asynctask.dy.message2;

import android.content.Context;

import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.andframe.bigapple.utils.DateUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.wpchat.android.asynctask.MAbstractTask;
import com.selmelia.wpchat.android.db.dy.MsgListDyDao;
import com.selmelia.wpchat.android.db.dy.QuestionDao;
import com.selmelia.wpchat.android.entity.LoginedUser;
import com.selmelia.wpchat.android.entity.dy.MsgListDy;
import com.selmelia.wpchat.android.entity.dy.Question;
import com.selmelia.wpchat.android.util.HttpUtils;
import com.selmelia.wpchat.android.util.JsonUtils;
import com.selmelia.wpchat.android.util.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.weixinserver.entity.ToType;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 加载问题和相关会话
 */
public class LoadQuestionAndSessionTask extends MAbstractTask<List<String>> {

    public LoadQuestionAndSessionTask(Context context) {
        super(context);
    }

    public LoadQuestionAndSessionTask(Context context, boolean isShow) {
        super(context, isShow);
    }

    /**
     * args[0] must be a LoginedUser; the cast runs before the try block, so a missing or wrong
     * argument throws to the caller. On success the Result data is the list of counterpart account
     * ids, without duplicates, in order of first appearance.
     */
    @Override
    protected Result<List<String>> onHttpRequest(Object... args) {
        Result<List<String>> result;

        LoginedUser loginedUser = (LoginedUser) args[0];
        final Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("accountId", loginedUser.getAccountId());
        try {
            // The account id is sent both as a form parameter and as the third argument of
            // requestURLPost. Anything thrown here reaches the outer catch and becomes "请求异常".
            String retStr = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getWebServerUrl()
                            + "/api/loadSessionAndQuestions.htm", paramsMap, loginedUser.getAccountId()
            );
            // A null or empty body is reported as "请求错误" without parsing.
            if (StringUtils.isEmpty(retStr)) {
                result = new Result<List<String>>(false, "请求错误");
            } else {
                LogUtils.debug(retStr);
                try {
                    JSONObject retObj = new JSONObject(retStr);
                    // Only a "success" value equal to the text "1" counts; any other value returns
                    // the server's "message" as the failure text. A missing key throws
                    // JSONException and gives "返回消息错误".
                    if ("1".equals(retObj.getString("success"))) {
                        QuestionDao questionDao = new QuestionDao(context);
                        MsgListDyDao msgListDyDao = new MsgListDyDao(context);

                        List<Question> questionList = new ArrayList<Question>();
                        List<MsgListDy> msgListDyList = new ArrayList<MsgListDy>();
                        // Holds the other party of each session and question. The user's own id
                        // and empty ids are never added, and each id is added once.
                        List<String> accountIdList = new ArrayList<String>();

                        JSONArray qaSessionsArr = retObj.getJSONArray("qaSessions");
                        for (int i = 0; i < qaSessionsArr.length(); i++) {
                            JSONObject qaSession = qaSessionsArr.getJSONObject(i);
                            MsgListDy msgListDy = new MsgListDy();
                            // An entry without sessionId yields no session row, but its "question"
                            // object is still read below.
                            if (qaSession.has("sessionId")) {
                                msgListDy.setAccountId(loginedUser.getAccountId());
                                msgListDy.setSeesionId(JsonUtils.getString(qaSession, "sessionId"));
                                String fromAccountId = JsonUtils.getString(qaSession, "fromAccountId");
                                String toId = JsonUtils.getString(qaSession, "toAccountId");
                                // toId always ends up as the counterpart: for user A, a session
                                // from A to B gets toId B, and a session from B to A also gets
                                // toId B.
                                if (fromAccountId.equals(loginedUser.getAccountId())) {
                                    msgListDy.setToId(toId);
                                } else {
                                    msgListDy.setToId(fromAccountId);
                                }
                                msgListDy.setToType(ToType.USER.getValue());
                                msgListDy.setFromAccountId(fromAccountId);
                                msgListDy.setModifyTime(DateUtils.string2DateTime(JsonUtils.getString(qaSession, "startTime")));
                                msgListDy.setTitle(JsonUtils.getString(qaSession, "content"));
                                msgListDy.setState(JsonUtils.getInt(qaSession, "isEnd"));

                                // Duplicates are skipped according to MsgListDy's equals.
                                if (!msgListDyList.contains(msgListDy)) {
                                    msgListDyList.add(msgListDy);
                                }

                                // Example: user A, a session from A to B adds B; a later question
                                // from C to A adds C, giving [B, C]. A second session with B adds
                                // nothing.
                                if (!Validators.isEmpty(fromAccountId)
                                        && !fromAccountId.equals(loginedUser.getAccountId())
                                        && !accountIdList.contains(fromAccountId)) {
                                    accountIdList.add(fromAccountId);
                                }

                                if (!Validators.isEmpty(toId)
                                        && !toId.equals(loginedUser.getAccountId())
                                        && !accountIdList.contains(toId)) {
                                    accountIdList.add(toId);
                                }

                            }

                            // getJSONObject throws when a session has no "question" key. That
                            // sends the whole parse to the JSONException branch before any
                            // deletion, so nothing stored is changed.
                            JSONObject questionObj = qaSession.getJSONObject("question");

                            Question question = new Question();
                            if (questionObj.has("id")) {
                                // msgListDy is the object added to msgListDyList above when it had
                                // a sessionId, so the question id set here reaches the row that is
                                // inserted later. For entries without sessionId the object is
                                // simply dropped.
                                msgListDy.setQuestionId(JsonUtils.getString(questionObj, "id"));

                                question.setAccountId(loginedUser.getAccountId());
                                question.setId(JsonUtils.getString(questionObj, "id"));
                                question.setFromAccountId(JsonUtils.getString(questionObj, "fromAccountId"));
                                question.setToAccountId(JsonUtils.getString(questionObj, "toAccountId"));
                                question.setText(JsonUtils.getString(questionObj, "content"));
                                question.setPicUrl(JsonUtils.getString(questionObj, "picUrl"));
                                question.setCreationTime(DateUtils.string2DateTime(JsonUtils.getString(questionObj, "creationTime")));
                                question.setExpiredTime(DateUtils.string2DateTime(JsonUtils.getString(questionObj, "expiredTime")));
                                question.setTypeId(JsonUtils.getString(questionObj, "typeId"));
                                question.setState(JsonUtils.getInt(questionObj, "state"));
                                question.setPicCount(JsonUtils.getInt(questionObj, "picCount"));
                                question.setScore(JsonUtils.getInt(questionObj, "score"));
                                question.setAmount(JsonUtils.getInt(questionObj, "amount"));
                                question.setAccountCode(JsonUtils.getString(questionObj, "accountCode"));
                                question.setType(JsonUtils.getInt(questionObj, "type"));
                                question.setToAgencyId(JsonUtils.getString(questionObj, "toAgencyId"));

                                // Duplicates are judged by Question's equals, so a question seen
                                // twice is kept once.
                                if (!questionList.contains(question)) {
                                    questionList.add(question);
                                }
                            }
                        }

                        // The session deletion runs only when at least one session row was parsed,
                        // so an empty "qaSessions" leaves stored rows alone.
                        if (!Validators.isEmpty(msgListDyList)) {
                            msgListDyDao.removeMsgListDyByState(loginedUser.getAccountId());
                        }

                        if (!Validators.isEmpty(questionList)) {
                            // At this point questionList holds only the questions attached to
                            // sessions, since "qaQuestions" is parsed after this call.
                            questionDao.removeQuestionByIds(questionList);
                        }

                        // If "qaQuestions" is missing, getJSONArray throws into the JSONException
                        // branch after the deletions above have already run, and nothing is
                        // inserted.
                        JSONArray qaQuestionsArr = retObj.getJSONArray("qaQuestions");
                        for (int i = 0; i < qaQuestionsArr.length(); i++) {
                            JSONObject qaQuestionObj = qaQuestionsArr.getJSONObject(i);
                            Question question = new Question();
                            // Uses the same field mapping as the session questions and adds to the
                            // same questionList, so a question present in both arrays is stored
                            // once.
                            if (qaQuestionObj.has("id")) {
                                question.setAccountId(loginedUser.getAccountId());
                                question.setId(JsonUtils.getString(qaQuestionObj, "id"));
                                String fromAccountId = JsonUtils.getString(qaQuestionObj, "fromAccountId");
                                question.setFromAccountId(fromAccountId);
                                String toAccountId = JsonUtils.getString(qaQuestionObj, "toAccountId");
                                question.setToAccountId(toAccountId);
                                question.setText(JsonUtils.getString(qaQuestionObj, "content"));
                                question.setPicUrl(JsonUtils.getString(qaQuestionObj, "picUrl"));
                                question.setCreationTime(DateUtils.string2DateTime(JsonUtils.getString(qaQuestionObj, "creationTime")));
                                question.setExpiredTime(DateUtils.string2DateTime(JsonUtils.getString(qaQuestionObj, "expiredTime")));
                                question.setTypeId(JsonUtils.getString(qaQuestionObj, "typeId"));
                                question.setState(JsonUtils.getInt(qaQuestionObj, "state"));
                                question.setPicCount(JsonUtils.getInt(qaQuestionObj, "picCount"));
                                question.setAmount(JsonUtils.getInt(qaQuestionObj, "amount"));
                                question.setScore(JsonUtils.getInt(qaQuestionObj, "score"));
                                question.setAccountCode(JsonUtils.getString(qaQuestionObj, "accountCode"));
                                question.setType(JsonUtils.getInt(qaQuestionObj, "type"));
                                question.setToAgencyId(JsonUtils.getString(qaQuestionObj, "toAgencyId"));

                                if (!questionList.contains(question)) {
                                    questionList.add(question);
                                }

                                // Counterpart ids from standalone questions follow the same rules
                                // as those from sessions.
                                if(!Validators.isEmpty(fromAccountId)
                                        && !fromAccountId.equals(loginedUser.getAccountId())
                                        && !accountIdList.contains(fromAccountId)){
                                    accountIdList.add(fromAccountId);
                                }

                                if(!Validators.isEmpty(toAccountId)
                                        && !toAccountId.equals(loginedUser.getAccountId())
                                        && !accountIdList.contains(toAccountId)){
                                    accountIdList.add(toAccountId);
                                }
                            }
                        }

                        // The second question deletion is scoped to the account and runs only when
                        // some question was parsed. Both deletions happen before the inserts
                        // below.
                        if (!Validators.isEmpty(questionList)) {
                            questionDao.removeQuestionByState(loginedUser.getAccountId());
                        }
                        // The inserts run even when the lists are empty. A DAO exception that is
                        // not a JSONException falls to the outer catch as "请求异常".
                        questionDao.batchAddQuestion(questionList);
                        msgListDyDao.addMsgListDyBatch(msgListDyList);

                        result = new Result<List<String>>(true, null, accountIdList);
                    } else {
                        result = new Result<List<String>>(false, retObj.getString("message"));
                    }
                } catch (JSONException e) {
                    LogUtils.error(e);
                    result = new Result<List<String>>(false, "返回消息错误");
                }
            }
        } catch (Exception e) {
            LogUtils.error(e);
            result = new Result<List<String>>(false, "请求异常");
        }
        return result;
    }
}
