/*
 * Handles a notice that a teacher gave up a session. After acknowledging, it looks up the local
 * session row and does nothing more if the row is absent. Otherwise it sets state 3, adds a single
 * system message and broadcasts. Then, by question type, it refreshes the score (type 1) or money
 * (type 4) and sends a balance broadcast on success.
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
import net.quatenex.weixinserver.message.wpdy2.ToStudentQuestionGaveUpMessage;
import net.quatenex.weixinserver.message.wpdy2.resp.ToStudentQuestionGaveUpRespMessage;

/**
 * 老师放弃解答，通知学生
 */
public class ToStudentQuestionGaveUpMessageDeal extends BasicAction
{

    @Override
    protected void doDealMessage(AbstractMessage msg)
    {
        responseMessage(new ToStudentQuestionGaveUpRespMessage());
        ToStudentQuestionGaveUpMessage sendMsg = (ToStudentQuestionGaveUpMessage) msg;
        String sessionId = sendMsg.getSessionId();
        sendMsg.getAmount();

        MsgListDyDao msgListDyDao = new MsgListDyDao(context);

        MsgListDy msgListDy = msgListDyDao.getMsgListDyBySessionId(sessionId, loginedUser.getAccountId());
        // Without a local session row, the acknowledgement is the only effect.
        if (msgListDy != null)
        {
        	
        	 // Runs before the duplicate check, so a repeated notice still sets state 3.
        	 msgListDyDao.modifyState(3, sessionId,loginedUser.getAccountId());
        	 String msgId = SecurityUtils.encodeByMD5("11111111111111111111000000000004" + sessionId);
             // Returning here also skips the balance refresh, so refresh happens only for the
             // first delivery of this notice.
             if (MsgDetailDyDao.instance().getMsgDetailDyById(msgId) != null)
             {
                 return;
             }
        	 MsgDetailDyModel.addMsgDetailDyFromSysToMe(context, sessionId, loginedUser,"抱歉！业务繁忙，你可以重新提问（按钮）。",msgId);
        	 context.sendBroadcast(new Intent("to.student.the.teacher.giveup.session").putExtra("sessionId", sessionId));

             // A question that cannot be obtained ends handling after the broadcast.
             Question question = QuestionModel.initQuestionIfNotExist(context, msgListDy.getQuestionId(), loginedUser);
             if (question == null)
             {
                 return;
             }

             // Only types 1 and 4 trigger a refresh, and the balance broadcast is sent only when
             // MoneyModel reports success.
             switch (question.getType())
             {
                 case 1:
                     Result<Object> result = MoneyModel.getScore(context, loginedUser);
                     if(result.isSuccess()){
                         LogUtils.debug("获取总的积分"+result.getMessage());
                         context.sendBroadcast(new Intent("notice.to.modifybalance"));
                     }
                     
                     break;
                 case 4:
                     Result<Object> result1 = MoneyModel.getMoney(context, loginedUser);
                     if(result1.isSuccess()){
                         LogUtils.debug("获取总的朋币"+result1.getMessage());
                         context.sendBroadcast(new Intent("notice.to.modifybalance"));
                     }
                     break;
             }
        }

    }

}
