/*
 * Has a teacher take a pending question by id and reports the server's answer; the arguments are
 * the logged-in user and the question id. Reply type 1 succeeds with no data. Reply type 6 also
 * fails, but first its JSON body is used to add a conversation list entry if absent and to move
 * the question from the temporary table into the question table. Every failure carries the reply
 * type as data, or -1 when no usable reply arrived or an exception was thrown.
 */
package com.selmelia.wpchat.android.asynctask.dy.message2;

import android.content.Context;

import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.base.wpcf.util.UUIDUtils;
import com.selmelia.wpchat.android.asynctask.MAbstractTask;
import com.selmelia.wpchat.android.db.dy.MsgListDyDao;
import com.selmelia.wpchat.android.db.dy.QuestionDao;
import com.selmelia.wpchat.android.db.dy.QuestionTempDao;
import com.selmelia.wpchat.android.entity.LoginedUser;
import com.selmelia.wpchat.android.entity.dy.MsgListDy;
import com.selmelia.wpchat.android.entity.dy.Question;
import com.selmelia.wpchat.android.socket.MsgSendUtils;
import com.selmelia.wpchat.android.util.LogUtils;

import java.util.concurrent.TimeoutException;

import net.quatenex.weixinserver.entity.ToType;
import net.quatenex.weixinserver.message.common.AbstractMessage;
import net.quatenex.weixinserver.message.wpdy2.FromTeacherDealQuestionMessage;
import net.quatenex.weixinserver.message.wpdy2.resp.FromTeacherDealQuestionRespMessage;

import org.json.JSONObject;

/**
 * 接单
 * 
 */
public class DealQuestionTask extends MAbstractTask<Object> {

    public DealQuestionTask(Context context) {
        super(context);
    }

    @Override
    protected Result<Object> onHttpRequest(Object... params) {
        LoginedUser loginedUser = (LoginedUser) params[0];
        String qustionId = (String) params[1];
        Result<Object> result;
        try {
            AbstractMessage message = MsgSendUtils.sendMessage2WaitResponse(UUIDUtils.createId(), new FromTeacherDealQuestionMessage(qustionId));
            if (message != null) {
                if (message instanceof FromTeacherDealQuestionRespMessage) {
                    FromTeacherDealQuestionRespMessage retMessage = (FromTeacherDealQuestionRespMessage) message;
                    if (1 == retMessage.getType()) {
                        result = new Result<Object>(true, null);
                    } else {
                        if (retMessage.getType() == 6) {
                            MsgListDy msgListDy = new MsgListDy();
                            try {
                                JSONObject retObj = new JSONObject(retMessage.getMessage());
                                msgListDy.setSeesionId(retObj.getString("id"));
                                // The entry's target is the other party: the receiver if the user
                                // is the sender, otherwise the sender. E.g. user A with
                                // fromAccountId A and toAccountId B gives toId B; user B gives
                                // toId A.
                                if (loginedUser.getAccountId().equals(retObj.getString("fromAccountId"))) {
                                    msgListDy.setToId(retObj.getString("toAccountId"));
                                } else {
                                    msgListDy.setToId(retObj.getString("fromAccountId"));
                                }
                                msgListDy.setToType(ToType.USER.getValue());
                                msgListDy.setFromAccountId(retObj.getString("fromAccountId"));
                                msgListDy.setAccountId(loginedUser.getAccountId());
                                msgListDy.setTitle(retObj.getString("content"));
                                msgListDy.setState(retObj.getInt("isEnd"));
                                msgListDy.setQuestionId(retObj.getString("questionId"));
                            } catch (Exception e) {
                                LogUtils.error(e);
                            }
                            new MsgListDyDao(context).addMsgListDyIfNotExists(msgListDy);
                            QuestionTempDao questionTempDao = new QuestionTempDao(context);
                            // The temporary copy is looked up under this user's account; if none
                            // exists, the question table is not touched.
                            Question tempQ = questionTempDao.getQuestionById(qustionId, loginedUser.getAccountId());
                            if(tempQ != null){
                                // The state is set to 11 and the user becomes the target. The copy
                                // is saved to the question table before it is removed from the
                                // temporary one, so the question stays in at least one table
                                // throughout.
                                tempQ.setState(11);
                                tempQ.setToAccountId(loginedUser.getAccountId());
                                QuestionDao questionDao = new QuestionDao(context);
                                questionDao.addOrModifyQuestion(tempQ,loginedUser.getAccountId());
                                questionTempDao.removeQuestionById(tempQ.getId(),loginedUser.getAccountId());
                            }
                        }
                        // Reply type 6 still ends as a failure here, so callers must check the
                        // type carried as data rather than the success flag alone.
                        result = new Result<>(false, null, retMessage.getType());
                    }
                } else {
                    // -1 marks failures that did not come from a server reply type.
                    result = new Result<Object>(false, "返回消息错误",-1);
                }
            } else {
                result = new Result<Object>(false, "请求错误", -1);
            }
        } catch (TimeoutException e) {
            LogUtils.error(e);
            result = new Result<Object>(false, "请求超时",-1);
        } catch (Exception e) {
            LogUtils.error(e);
            result = new Result<Object>(false, "请求异常", -1);
        }
        return result;
    }

}
