/*
 * Handles a notice that nobody answered a question. It acknowledges, sets the question's state to
 * 12 and broadcasts a list refresh. It then adds the message's amount back to the score (type 1)
 * or the balance (type 4), and always ends with a balance broadcast.
 */
package com.selmelia.wpchat.android.socket.msgdeal.dy2;

import android.content.Intent;

import com.selmelia.wpchat.android.db.dy.QuestionDao;
import com.selmelia.wpchat.android.entity.dy.Question;
import com.selmelia.wpchat.android.model.dy.QuestionModel;
import com.selmelia.wpchat.android.model.user.AccountModel;
import com.selmelia.wpchat.android.socket.msgdeal.BasicAction;

import net.quatenex.weixinserver.message.common.AbstractMessage;
import net.quatenex.weixinserver.message.wpdy2.ToStudentQuestionIgnoredMessage;
import net.quatenex.weixinserver.message.wpdy2.resp.ToStudentQuestionIgnoredRespMessage;

/**
 * 提问无人应答，废弃提问并返还悬赏积分或朋币
 */
public class ToStudentQuestionIgnoredMessageDeal extends BasicAction
{

    @Override
    protected void doDealMessage(AbstractMessage msg)
    {
        responseMessage(new ToStudentQuestionIgnoredRespMessage());
        ToStudentQuestionIgnoredMessage sendMsg = (ToStudentQuestionIgnoredMessage) msg;
        String questionId = sendMsg.getQuestionId();
        long amount = sendMsg.getAmount();

        // Resolved before the state change, because only its type is needed later.
        Question question = QuestionModel.initQuestionIfNotExist(context, questionId, loginedUser);

        QuestionDao questionDao = new QuestionDao(context);
        // The state is set even when the question could not be obtained.
        questionDao.modifyStateById(questionId, 12, loginedUser
                .getAccountId());
        // 界面刷新
        context.sendBroadcast(new Intent("action.new.weixin.message.dy"));

        // A null question maps to 0, so no amount is added, but the balance broadcast below still
        // fires. For example, a type 4 question with amount 50 adds 50 to the balance.
        switch (question == null ? 0 : question.getType())
        {
            case 1:
                AccountModel.instance(context).addScoreByAccountId(loginedUser.getAccountId(),
                        amount);
                break;
            case 4:
                AccountModel.instance(context).addBalanceByAccountId(loginedUser.getAccountId(), amount);
                break;
        }
        context.sendBroadcast(new Intent("notice.to.modifybalance"));

    }

}
