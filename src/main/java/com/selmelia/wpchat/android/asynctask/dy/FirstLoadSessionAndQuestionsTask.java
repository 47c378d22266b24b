/*
 * Fetches the logged-in account's question-and-answer sessions and questions from the web server
 * and stores them locally. It posts the account id, parses the JSON reply, turns each session into
 * a MsgListDy row and each question (nested in a session or listed separately) into a Question
 * row, and saves both in batches. While parsing it gathers the ids of every other account seen,
 * and on success hands that list back as the result data. Any failure is reported as an
 * unsuccessful Result carrying a short message, not as an exception.
 */
package com.selmelia.wpchat.android.asynctask.dy;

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

import net.quatenex.weixinserver.entity.ToType;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FirstLoadSessionAndQuestionsTask extends MAbstractTask<List<String>> {

    public FirstLoadSessionAndQuestionsTask(Context context) {
        super(context);
    }

    public FirstLoadSessionAndQuestionsTask(Context context, boolean isShowProgressDialog) {
        super(context, isShowProgressDialog);
    }

    /**
     * Runs the whole request, parse and save sequence, and returns the de-duplicated ids of the
     * other accounts seen in the reply.
     */
    @Override
    protected Result<List<String>> onHttpRequest(Object... params) {
        Result<List<String>> result = null;

        // params[0] must be the LoginedUser. The cast sits outside the try, so a missing or wrong
        // argument throws out of this method instead of producing a failed Result.
        LoginedUser loginedUser = (LoginedUser) params[0];

        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("accountId", loginedUser.getAccountId());

        try {
            // The endpoint is the account's configured web server URL plus a fixed path. The
            // account id is sent as the form field and is also passed as the third argument.
            String ret = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getWebServerUrl() + "/api/loadSessionAndQuestions.htm",
                    paramsMap, loginedUser.getAccountId());

            // A null or empty body is treated as a failed request and is never parsed.
            if (StringUtils.isEmpty(ret)) {
                result = new Result<List<String>>(false, "请求错误");
            }
            else {
                LogUtils.debug(ret);
                try {
                    JSONObject retObj = new JSONObject(ret);

                    // getString throws JSONException when "success" is absent, which lands in the
                    // "message error" branch below. Only the exact string "1" counts as success.
                    String success = retObj.getString("success");

                    if ("1".equals(success)) {
                        QuestionDao questionDao = new QuestionDao(context);
                        MsgListDyDao msgListDyDao = new MsgListDyDao(context);
                        List<Question> questionList = new ArrayList<Question>();
                        List<MsgListDy> msgListDyList = new ArrayList<MsgListDy>();
                        // Collects the other party of each session and question, never the
                        // logged-in account or an empty id. Each id is kept once, in order of
                        // first appearance.
                        List<String> accountIdList = new ArrayList<String>();

                        JSONArray qaSessionsArr = retObj.getJSONArray("qaSessions");
                        for (int i = 0; i < qaSessionsArr.length(); i++) {
                            JSONObject qaSession = qaSessionsArr.getJSONObject(i);

                            MsgListDy msgListDy = new MsgListDy();
                            // A session without "sessionId" gets no list row, but its nested
                            // "question" is still read below.
                            if (qaSession.has("sessionId")) {
                                msgListDy.setAccountId(loginedUser.getAccountId());
                                msgListDy.setSeesionId(JsonUtils.getString(qaSession, "sessionId"));

                                String fromAccountId = JsonUtils.getString(qaSession, "fromAccountId");
                                String toId = JsonUtils.getString(qaSession, "toAccountId");

                                // The peer is whichever side is not the current user. For example,
                                // with current user A, from=A and to=B gives toId B, while from=C
                                // and to=A gives toId C.
                                if (fromAccountId.equals(loginedUser.getAccountId())) {
                                    msgListDy.setToId(toId);
                                }
                                else {
                                    msgListDy.setToId(fromAccountId);
                                }
                                msgListDy.setToType(ToType.USER.getValue());
                                msgListDy.setFromAccountId(fromAccountId);

                                msgListDy.setModifyTime(DateUtils.string2DateTime(JsonUtils.getString(qaSession, "startTime")));
                                msgListDy.setTitle(JsonUtils.getString(qaSession, "content"));
                                msgListDy.setState(JsonUtils.getInt(qaSession, "isEnd"));
                                // Duplicate detection relies on MsgListDy.equals, so two sessions
                                // that compare equal keep only the first.
                                if (!msgListDyList.contains(msgListDy)) {
                                    msgListDyList.add(msgListDy);
                                }

                                if (!Validators.isEmpty(fromAccountId) && !fromAccountId.equals(loginedUser.getAccountId())
                                        && !accountIdList.contains(fromAccountId)) {
                                    accountIdList.add(fromAccountId);
                                }

                                if (!Validators.isEmpty(toId) && !toId.equals(loginedUser.getAccountId()) && !accountIdList.contains(toId)) {
                                    accountIdList.add(toId);
                                }
                            }

                            // getJSONObject throws if a session has no "question" object. That
                            // rejects the whole reply through the JSONException handler.
                            JSONObject questionObj = qaSession.getJSONObject("question");
                            Question question = new Question();
                            if (questionObj.has("id")) {
                                // The MsgListDy was already added to the list above, and the list
                                // holds that same object, so the question id set here still
                                // reaches the stored row.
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
                                question.setAmount(JsonUtils.getInt(questionObj, "amount"));
                                question.setScore(JsonUtils.getInt(questionObj, "score"));
                                question.setAccountCode(JsonUtils.getString(questionObj, "accountCode"));
                                question.setType(JsonUtils.getInt(questionObj, "type"));
                                question.setToAgencyId(JsonUtils.getString(questionObj, "toAgencyId"));
                                if (!questionList.contains(question)) {
                                    questionList.add(question);
                                }
                            }
                        }
                        // Sessions are written before "qaQuestions" is read. If the later parsing
                        // throws, these rows stay saved while the task still reports failure.
                        msgListDyDao.addMsgListDyBatch(msgListDyList);

                        // Standalone questions go into the same questionList, so one already taken
                        // from a session (equal by Question.equals) is not added twice.
                        JSONArray qaQuestionsArr = retObj.getJSONArray("qaQuestions");
                        for (int i = 0; i < qaQuestionsArr.length(); i++) {
                            JSONObject qaQuestionObj = qaQuestionsArr.getJSONObject(i);

                            Question question = new Question();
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

                                if (!Validators.isEmpty(fromAccountId) && !fromAccountId.equals(loginedUser.getAccountId())
                                        && !accountIdList.contains(fromAccountId)) {
                                    accountIdList.add(fromAccountId);
                                }

                                if (!Validators.isEmpty(toAccountId) && !toAccountId.equals(loginedUser.getAccountId())
                                        && !accountIdList.contains(toAccountId)) {
                                    accountIdList.add(toAccountId);
                                }
                            }
                        }
                        // All questions from both arrays are saved in one batch. The result data
                        // is the collected account id list, not the saved entities.
                        questionDao.batchAddQuestion(questionList);
                        result = new Result<List<String>>(true, null, accountIdList);
                    }
                    else {
                        // On a non-"1" status the server's "message" text becomes the failure
                        // message. A missing "message" key falls into the JSONException branch
                        // instead.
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
