/*
 * Handles a system notice that forcibly ends a session. After acknowledging, it finds the local
 * session row or loads it from the server and stores it. It then sets the row's state to 2 and
 * resolves the question. Based on role (1 teacher, 2 student), it adds a single system message
 * keyed by an MD5 id and broadcasts the session id.
 */
package com.selmelia.wpchat.android.socket.msgdeal.dy2;

import android.content.Intent;

import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.wpchat.android.db.dy.MsgDetailDyDao;
import com.selmelia.wpchat.android.db.dy.MsgListDyDao;
import com.selmelia.wpchat.android.entity.dy.MsgListDy;
import com.selmelia.wpchat.android.entity.dy.Question;
import com.selmelia.wpchat.android.model.dy.MsgDetailDyModel;
import com.selmelia.wpchat.android.model.dy.QuestionModel;
import com.selmelia.wpchat.android.model.https.SesssionAndQuestionModel;
import com.selmelia.wpchat.android.socket.msgdeal.BasicAction;
import com.selmelia.wpchat.android.util.LogUtils;
import com.selmelia.wpchat.android.util.SecurityUtils;

import net.quatenex.weixinserver.message.common.AbstractMessage;
import net.quatenex.weixinserver.message.wpdy2.ToClientForceEndSessionMessage;
import net.quatenex.weixinserver.message.wpdy2.resp.ToClientForceEndSessionRespMessage;

/**
 * 系统强制废弃抢答
 */
public class ToClientForceEndSessionMessageDeal extends BasicAction
{

    @Override
    protected void doDealMessage(AbstractMessage msg)
    {
        // The acknowledgement is sent before any lookup, so it goes out even if loading fails
        // below.
        responseMessage(new ToClientForceEndSessionRespMessage());
        ToClientForceEndSessionMessage sendMsg = (ToClientForceEndSessionMessage) msg;
        String sessionId = sendMsg.getSessionId();

        MsgListDyDao msgListDyDao = new MsgListDyDao(context);

        MsgListDy msgListDy = msgListDyDao.getMsgListDyBySessionId(sessionId, loginedUser.getAccountId());
        
        // Only when no local row exists is the session fetched through SesssionAndQuestionModel.
        // On failure the handler logs and returns before changing any state.
        if(msgListDy == null){
        	Result<MsgListDy> result = SesssionAndQuestionModel.loadSessionById(sessionId, loginedUser);
        	if(!result.isSuccess()){
        		LogUtils.error(result.getMessage());
        		return;
        	}
        	msgListDy = result.getValue();
        	// Role 1 takes the session's to-account as partner. Any other role, not only 2, takes
        	// the from-account.
        	if(1 == sendMsg.getRole()){
        		msgListDy.setToId(msgListDy.getSessionToAccountId());
        	}else{
        		msgListDy.setToId(msgListDy.getSessionFromAccountId());
        	}
        	
        	msgListDyDao.addMsgListDyIfNotExists(msgListDy);
        }
        // Runs for both local and freshly loaded sessions, and also before the duplicate check, so
        // a repeated notice still rewrites state 2.
        msgListDyDao.modifyState(2, sessionId, loginedUser.getAccountId());



        Question question = QuestionModel.initQuestionIfNotExist(context, msgListDy.getQuestionId(), loginedUser);

        if (1 == sendMsg.getRole())//老师
        {
            String msgId = SecurityUtils.encodeByMD5("11111111111111111111000000000001" + sessionId);
            // If the message already exists, the handler returns before broadcasting, so a
            // repeated notice triggers no second broadcast.
            if (MsgDetailDyDao.instance().getMsgDetailDyById(msgId) != null)
            {
                return;
            }
            // A null question maps to 0, which matches no case. Types other than 1, 3 and 4 add no
            // message but still reach the broadcast.
            switch (question == null ? 0 : question.getType())
            {
                case 1:// 系统强制结束答疑并拿走悬赏积分，如不满意请投诉电话
                    MsgDetailDyModel.addMsgDetailDyFromSysToMe(context, sessionId, loginedUser,
                            "本次答疑已超时，系统强制结束答疑并拿走悬赏积分，如不满意请投诉电话:400-000-0000。",msgId);
                    break;
                case 3:// 本次答疑已超时，系统强制结束答疑，如不满意请投诉电话。
                    MsgDetailDyModel.addMsgDetailDyFromSysToMe(context, sessionId, loginedUser,
                            "本次答疑已超时，系统强制结束答疑，如不满意请投诉电话:400-000-0000。",msgId);
                    break;
                case 4:// 本次答疑已超时，系统强制结束答疑并拿走悬赏币，如不满意请投诉电话
                    MsgDetailDyModel.addMsgDetailDyFromSysToMe(context, sessionId, loginedUser,
                            "本次答疑已超时，系统强制结束答疑并拿走悬赏币，如不满意请投诉电话:400-000-0000。",msgId);
                    break;
            }
            context.sendBroadcast(new Intent("to.client.sys.forceend.session").putExtra("sessionId", sessionId));
        }
        else if (2 == sendMsg.getRole())// 学生
        {
            // Uses a prefix distinct from the teacher branch. For the student, the text does not
            // depend on question type.
            String msgId = SecurityUtils.encodeByMD5("11111111111111111111000000000011" + sessionId);
            if (MsgDetailDyDao.instance().getMsgDetailDyById(msgId) != null)
            {
                return;
            }
            MsgDetailDyModel.addMsgDetailDyFromSysToMe(context, sessionId, loginedUser,
                    "本次答疑已超时，系统强制结束答疑。",msgId);

            context.sendBroadcast(new Intent("to.client.sys.forceend.session").putExtra("sessionId", sessionId));
        }

    }

}
