/*
 * Handles the server's notice that a teacher's Q&A session has ended. It acknowledges the notice
 * and marks the locally stored session with state 1. Once per session, it writes a system message
 * into the chat telling the teacher what the question paid out, with the wording chosen by the
 * question type loaded through QuestionModel. For score and coin types it also re-queries the
 * balance from the server and broadcasts a balance-change intent. Nothing happens locally when the
 * session id is not in the local list for the logged-in account.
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
import com.selmelia.wpchat.android.model.user.MoneyModel;
import com.selmelia.wpchat.android.socket.msgdeal.BasicAction;
import com.selmelia.wpchat.android.util.LogUtils;
import com.selmelia.wpchat.android.util.SecurityUtils;

import net.quatenex.weixinserver.message.common.AbstractMessage;
import net.quatenex.weixinserver.message.wpdy2.ToTeacherSessionEndedMessage;
import net.quatenex.weixinserver.message.wpdy2.resp.ToTeacherSessionEndedRespMessage;

/***
 * 老师的聊天会话结束，同时通知用户查询给了多少积分或者朋币
 */
public class ToTeacherSessionEndedMessageDeal extends BasicAction {

    @Override
    protected void doDealMessage(AbstractMessage abstractMessage) {
        // The response is sent before any lookup, so the server is acknowledged even when the
        // session is unknown locally or was already handled.
        ToTeacherSessionEndedRespMessage respMessage = new ToTeacherSessionEndedRespMessage();
        responseMessage(respMessage);

        ToTeacherSessionEndedMessage message = (ToTeacherSessionEndedMessage) abstractMessage;
        String sessionId = message.getSessionId();
        message.getAmount();

        MsgListDyDao msgListDyDao = new MsgListDyDao(context);
        // The lookup is scoped to the logged-in account, so a session stored under another account
        // counts as missing and the method does nothing further.
        MsgListDy msgListDy = msgListDyDao.getMsgListDyBySessionId(sessionId, loginedUser.getAccountId());
        
        if (msgListDy != null){
            // 修改聊天状态
            msgListDyDao.modifyState(1, sessionId, loginedUser.getAccountId());

            //更新问题
            Question q = QuestionModel.initQuestionIfNotExist(context, msgListDy.getQuestionId(), loginedUser);

            // 本地生成的唯一消息id：固定前缀（末位为消息类型 5）+ sessionId，服务器不再发送此消息，本地识别后保存到DB。
            String msgId = SecurityUtils.encodeByMD5("11111111111111111111000000000005" + sessionId);
            // 如果已经生成了该会话的结束消息则不再处理了
            if (MsgDetailDyDao.instance().getMsgDetailDyById(msgId) == null) {
                String content = null;
                // Question types other than 1, 3 and 4 add no chat message, but the finish
                // broadcast after the switch is still sent.
                switch (q.getType()) {
                case 1: {
                    content = "您好，谢谢您的解答，本次答疑获得XXX个积分。";
                    // Example: a question score of 20 replaces XXX with 20 in the text.
                    content = content.replace("XXX", String.valueOf(q.getScore()));
                    MsgDetailDyModel.addMsgDetailDyFromSysToMe(context, sessionId, loginedUser, content, msgId);
                    
                    // 查询积分
                    Result<Object> result = MoneyModel.getScore(context, loginedUser);
                    // The balance broadcast goes out only when the query succeeds; a failed query
                    // is skipped silently, and the chat message has already been saved by then.
                    if (result.isSuccess()) {
                        LogUtils.debug("获取总的积分" + result.getMessage());
                        // 通知个人中心修改余额
                        context.sendBroadcast(new Intent("notice.to.modifybalance"));
                    }
                    break;
                }
                case 3: {
                    content = "您好，谢谢您的解答。";
                    MsgDetailDyModel.addMsgDetailDyFromSysToMe(context, sessionId, loginedUser, content, msgId);
                    break;
                }
                case 4: {
                    content = "您好，谢谢您的解答，本次答疑获得XXX个朋币。";
                    // The stored amount is in hundredths: 250 becomes 2.5, and 100 becomes 1.0,
                    // since String.valueOf on a double always keeps a decimal part.
                    double amount = (double)(q.getAmount())/(double)100;
                    content = content.replace("XXX", String.valueOf(amount));
                    MsgDetailDyModel.addMsgDetailDyFromSysToMe(context, sessionId, loginedUser, content, msgId);
                    
                    // 查询朋币
                    Result<Object> result = MoneyModel.getMoney(context, loginedUser);
                    if (result.isSuccess()) {
                        LogUtils.debug("获取总的朋币" + result.getMessage());
                        // 通知个人中心修改余额
                        context.sendBroadcast(new Intent("notice.to.modifybalance"));
                    }
                    break;
                }
                }

                // 通知界面更新问题标记为完成
                context.sendBroadcast(new Intent("to.teacher.the.student.finish.session").putExtra("sessionId", sessionId));
            }
        }
    }
}
