/*
 * Handles a server notice that a grab-answer session was created. It first acknowledges the
 * notice, then parses the JSON payload into a MsgListDy session row and stores the row if it is
 * not already present. Only after a successful insert does it pick a branch by message type, 1 for
 * the teacher side or 2 for the student side. Each branch broadcasts the session id and adds a
 * single system chat message. Type 2 also moves the related question to state 11.
 */
package com.selmelia.wpchat.android.socket.msgdeal.dy2;

import android.content.Intent;

import com.selmelia.wpchat.android.db.dy.MsgDetailDyDao;
import com.selmelia.wpchat.android.db.dy.MsgListDyDao;
import com.selmelia.wpchat.android.db.dy.QuestionDao;
import com.selmelia.wpchat.android.entity.dy.MsgListDy;
import com.selmelia.wpchat.android.entity.dy.Question;
import com.selmelia.wpchat.android.model.dy.MsgDetailDyModel;
import com.selmelia.wpchat.android.model.dy.QuestionModel;
import com.selmelia.wpchat.android.socket.msgdeal.BasicAction;
import com.selmelia.wpchat.android.util.LogUtils;
import com.selmelia.wpchat.android.util.SecurityUtils;

import net.quatenex.weixinserver.entity.ToType;
import net.quatenex.weixinserver.message.common.AbstractMessage;
import net.quatenex.weixinserver.message.wpdy2.ToClientCreateSessionMessage;
import net.quatenex.weixinserver.message.wpdy2.resp.ToClientCreateSessionRespMessage;

import org.json.JSONObject;

/**
 * 创建会话,学生或老师发起抢提问
 */
public class ToClientCreateSessionMessageDeal extends BasicAction
{

    @Override
    protected void doDealMessage(AbstractMessage msg)
    {
        // The acknowledgement goes out before parsing, so even a payload that fails to parse is
        // still answered.
        responseMessage(new ToClientCreateSessionRespMessage());
        ToClientCreateSessionMessage sendMsg = (ToClientCreateSessionMessage) msg;
        // 会话用于存放当前聊天对象和自己的账号ID
        MsgListDy msgListDy = new MsgListDy();
        try
        {
            JSONObject retObj = new JSONObject(sendMsg.getMessage());
            msgListDy.setSeesionId(retObj.getString("id"));
            // The chat partner depends on the type: type 2 uses toAccountId and type 1 uses
            // fromAccountId. Any other type leaves toId unset.
            if (2 == sendMsg.getType())
            {
                msgListDy.setToId(retObj.getString("toAccountId"));
            }else if(1 == sendMsg.getType()){
                msgListDy.setToId(retObj.getString("fromAccountId"));
            }
            msgListDy.setToType(ToType.USER.getValue());
            msgListDy.setFromAccountId(retObj.getString("fromAccountId"));
            msgListDy.setAccountId(loginedUser.getAccountId());
            msgListDy.setTitle(retObj.getString("content"));
            // getString and getInt throw if a key is missing or has the wrong type, which sends
            // control to the catch below.
            msgListDy.setState(retObj.getInt("isEnd"));
            msgListDy.setQuestionId(retObj.getString("questionId"));

        }
        catch (Exception e)
        {
            // A parse failure is logged and handling stops here.
            LogUtils.error(e);
            return;
        }

        QuestionDao questionDao = new QuestionDao(context);
        MsgListDyDao msgListDyDao = new MsgListDyDao(context);

        // The rest runs only when addMsgListDyIfNotExists returns true.
        boolean isSuccess = msgListDyDao.addMsgListDyIfNotExists(msgListDy);
        if (isSuccess)
        {
            // Fetches the question or creates it locally. The result is checked only in the type 2
            // branch.
            Question question = QuestionModel.initQuestionIfNotExist(context, msgListDy
                    .getQuestionId(), loginedUser);
            if (1 == sendMsg.getType())
            {
                // 老师发起抢答消息
                Intent intent = new Intent("to.teacher.create.dysession");
                intent.putExtra("sessionId", msgListDy.getSeesionId());
                context.sendBroadcast(intent);
                //老师收到系统通知，请解答
                String msgId = SecurityUtils.encodeByMD5("11111111111111111111000000000002" + msgListDy.getSeesionId());
                if (MsgDetailDyDao.instance().getMsgDetailDyById(msgId) == null)
                	MsgDetailDyModel.addMsgDetailDyFromSysToMe(context, msgListDy.getSeesionId(), loginedUser, "您好，成功抢答问题，请解答！", msgId);
            }
            else if (2 == sendMsg.getType())
            {
                if (question != null)
                {
                    // Skipped when the question could not be obtained.
                    questionDao.modifyStateById(msgListDy.getQuestionId(),
                            11, loginedUser.getAccountId());
                }

                // 学生向老师发起抢答
                Intent intent = new Intent("to.student.create.dysession");
                intent.putExtra("sessionId", msgListDy.getSeesionId());
                context.sendBroadcast(intent);
                //老师正在解答中。
                String msgId = SecurityUtils.encodeByMD5("11111111111111111111000000000003" + msgListDy.getSeesionId());
                if (MsgDetailDyDao.instance().getMsgDetailDyById(msgId) == null)
                	MsgDetailDyModel.addMsgDetailDyFromSysToMe(context, msgListDy.getSeesionId(), loginedUser, "您好，正在为你解答中，请耐心等待。", msgId);
            }
        }

    }

}
