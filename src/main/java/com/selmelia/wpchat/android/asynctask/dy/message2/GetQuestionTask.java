/*
 * Fetches the logged-in teacher's questions over the socket connection and keeps the local
 * question cache for that account in step with the server. The request is either a first load
 * (type 1, no time, no id list) or an incremental one that sends the ids of every cached question
 * as a comma-joined string. A preference flag stored per account and an empty cache both force the
 * first-load path. On a reply of type 3, new questions replace cached ones, listed ids get their
 * state updated, and only the new questions go back to the caller.
 */
package com.selmelia.wpchat.android.asynctask.dy.message2;

import android.content.Context;

import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.andframe.bigapple.utils.DateUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.andframe.bigapple.utils.sharepreference.PreferenceModel;
import com.selmelia.andframe.bigapple.utils.sharepreference.helper.Types;
import com.selmelia.base.wpcf.util.UUIDUtils;
import com.selmelia.wpchat.android.asynctask.MAbstractTask;
import com.selmelia.wpchat.android.db.dy.QuestionTempDao;
import com.selmelia.wpchat.android.entity.LoginedUser;
import com.selmelia.wpchat.android.entity.dy.Question;
import com.selmelia.wpchat.android.socket.MsgSendUtils;
import com.selmelia.wpchat.android.util.JsonUtils;
import com.selmelia.wpchat.android.util.LogUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeoutException;

import net.quatenex.weixinserver.message.common.AbstractMessage;
import net.quatenex.weixinserver.message.wpdy2.FromTeacherGetQuestionMessage;
import net.quatenex.weixinserver.message.wpdy2.resp.FromTeacherGetQuestionRespMessage;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetQuestionTask extends MAbstractTask<List<Question>> {

    private final QuestionTempDao questionTempDao;

    public GetQuestionTask(Context context) {
        super(context);
        questionTempDao = new QuestionTempDao(context);
    }

    @Override
    protected Result<List<Question>> onHttpRequest(Object... params) {
        Result<List<Question>> result = null;
        // Expects exactly this order: LoginedUser, type id String, Integer get type, Date, account
        // code String. These casts run before the try block, so a wrong type or short array throws
        // instead of becoming a failed Result.
        LoginedUser loginedUser = (LoginedUser) params[0];
        String typeId = (String) params[1];
        int getType = (Integer) params[2];// 1首次获取或者订阅问题没有一条时 2 取未处理状态
        Date getTime = (Date) params[3];
        String accountCode = (String) params[4];// 公众号id

        // 是否首次获取问题,或者是获取未处理的新问题
        boolean isFirstLoadNewQuestion = (Boolean) PreferenceModel.instance(context)
                .getSystemProperties("is.first.load.new.question" + loginedUser.getAccountId(), false, Types.BOOLEAN);

        // Get type 2 clears this account's cached questions before the cache is read below.
        if (getType == 2) {
            questionTempDao.removeQuestionByAccountId(loginedUser.getAccountId());
        }

        List<Question> tempList = questionTempDao.getQuestionListByAccountId(loginedUser.getAccountId());
        // An empty cache takes the first-load path even when the stored flag is false.
        if (Validators.isEmpty(tempList)) {
            isFirstLoadNewQuestion = true;
        }

        // A first load always goes out as type 1 with a null time, whatever the caller passed, and
        // no id list is built for it.
        if (isFirstLoadNewQuestion) {
            getType = 1;
            getTime = null;
        }

        String questionIdsStr = null;
        if (!isFirstLoadNewQuestion) {
            // Ids are joined and the trailing comma is cut off. For example, cached ids "a" and
            // "b" give "a,b," and then "a,b". On a first load the string stays null.
            List<Question> tempQuestionList = questionTempDao.getQuestionListByAccountId(loginedUser
                    .getAccountId());
            if (!Validators.isEmpty(tempQuestionList)) {
                StringBuilder sb = new StringBuilder();
                for (Question question : tempQuestionList) {
                    sb.append(question.getId()).append(",");
                }
                questionIdsStr = sb.toString();
                if (!Validators.isEmpty(questionIdsStr)) {
                    questionIdsStr = questionIdsStr
                            .substring(0, questionIdsStr.length() - 1);
                }
            }
        }

        try {
            // Each request gets a fresh id from UUIDUtils, and the call blocks until the reply
            // arrives. A timeout is caught apart from other errors so the caller gets a distinct
            // message.
            AbstractMessage message = MsgSendUtils
                    .sendMessage2WaitResponse(UUIDUtils.createId(), new FromTeacherGetQuestionMessage(typeId,
                            getType, getTime, questionIdsStr, accountCode, loginedUser.getAccountId()));
            if (message != null) {
                if (message instanceof FromTeacherGetQuestionRespMessage) {
                    FromTeacherGetQuestionRespMessage retMessage = (FromTeacherGetQuestionRespMessage) message;

                    // Reply type 1 means success with no data, type 3 carries the question
                    // payload, and any other type fails with the server's message text.
                    switch (retMessage.getType()) {
                        case 1:
                            result = new Result<List<Question>>(true, null, null);
                            break;
                        case 3://有问题
                            List<Question> newQuestionList = new ArrayList<Question>();
                            JSONObject retObj = new JSONObject(retMessage.getMessage());
                            JSONArray newQuestionArray = retObj.getJSONArray("newQuestionArray");
                            int n = newQuestionArray.length();
                            for (int i = 0; i < n; i++) {
                                JSONObject obj = newQuestionArray.getJSONObject(i);
                                // Questions sent by the logged-in account itself are skipped, so
                                // they are never cached or returned.
                                if (obj.getString("fromAccountId").equals(loginedUser.getAccountId())) {
                                    continue;
                                }
                                // Keys read with getString or getInt must be present, or a
                                // JSONException goes to the general catch. Content, amount and
                                // score are read through JsonUtils instead. The account id and
                                // account code come from the request, not from the JSON. All
                                // parsing here happens before the cache is touched.
                                Question question = new Question();
                                question.setId(obj.getString("id"));
                                question.setAccountId(loginedUser.getAccountId());
                                question.setFromAccountId(obj.getString("fromAccountId"));
                                question.setCreationTime(DateUtils.string2DateTime(obj.getString("creationTime")));
                                question.setExpiredTime(DateUtils.string2DateTime(obj.getString("expiredTime")));
                                question.setPicCount(obj.getInt("picCount"));
                                question.setPicUrl(obj.getString("picUrl"));
                                question.setState(obj.getInt("state"));
                                question.setText(JsonUtils.getString(obj, "content"));
                                question.setTypeId(obj.getString("typeId"));
                                question.setFromAccountName(obj.getString("fromAccountName"));
                                question.setAmount(JsonUtils.getInt(obj, "amount"));
                                question.setScore(JsonUtils.getInt(obj, "score"));
                                question.setAccountCode(accountCode);
                                question.setType(obj.getInt("type"));
                                newQuestionList.add(question);
                            }

                            // On a first load the whole cache is wiped and the flag is stored as
                            // false, so the next call can send an id list, as long as the cache is
                            // not empty.
                            if (isFirstLoadNewQuestion) {
                                questionTempDao.removeQuestionByAccountId(loginedUser.getAccountId());
                                PreferenceModel.instance(context).saveSystemProperties(
                                        "is.first.load.new.question" + loginedUser.getAccountId(), false,
                                        Types.BOOLEAN);
                            }
                            // 替换
                            questionTempDao.addQuestionBatchIfExistsThenDel(newQuestionList);
                            // 更新已有问题的状态
                            List<Question> oldQuestionList = new ArrayList<Question>();
                            // Entries in this array carry only id and state, so these Question
                            // objects serve only as id-to-state pairs. If this array is missing,
                            // the new questions have already been written.
                            JSONArray id2StateArray = retObj.getJSONArray("id2StateArray");
                            int n1 = id2StateArray.length();
                            for (int i = 0; i < n1; i++) {
                                JSONObject obj = id2StateArray.getJSONObject(i);
                                Question question = new Question();
                                question.setId(obj.getString("id"));
                                question.setState(obj.getInt("state"));
                                oldQuestionList.add(question);
                            }

                            questionTempDao.modifyStateByIds(oldQuestionList,
                                    loginedUser.getAccountId());

                            // The result holds only the new questions, already filtered and saved.
                            // State updates show up only through the cache.
                            result = new Result<List<Question>>(true, null, newQuestionList);
                            break;
                        default:
                            result = new Result<List<Question>>(false, retMessage.getMessage());
                            break;
                    }
                } else {
                    result = new Result<List<Question>>(false, "返回消息错误");
                }
            } else {
                result = new Result<List<Question>>(false, "请求错误");
            }
        } catch (TimeoutException e) {
            LogUtils.error(e);
            result = new Result<List<Question>>(false, "请求超时");
        } catch (Exception e) {
            LogUtils.error(e);
            result = new Result<List<Question>>(false, "请求异常");
        }
        return result;

    }

}
