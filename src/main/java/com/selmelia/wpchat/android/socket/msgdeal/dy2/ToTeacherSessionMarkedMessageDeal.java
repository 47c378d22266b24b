/*
 * Handles the notice that a student rated a teacher's session. It acknowledges the notice, sets
 * the local session to state 4 and stores the teacher's average star level on the account record.
 * Once per session, it adds a system chat message with this session's stars and broadcasts that
 * the session was rated.
 */
package com.selmelia.wpchat.android.socket.msgdeal.dy2;

import android.content.Intent;

import com.selmelia.wpchat.android.db.AccountDaoAdapter;
import com.selmelia.wpchat.android.db.dy.MsgDetailDyDao;
import com.selmelia.wpchat.android.db.dy.MsgListDyDao;
import com.selmelia.wpchat.android.entity.Account;
import com.selmelia.wpchat.android.entity.dy.MsgListDy;
import com.selmelia.wpchat.android.model.dy.MsgDetailDyModel;
import com.selmelia.wpchat.android.model.user.AccountModel;
import com.selmelia.wpchat.android.socket.msgdeal.BasicAction;
import com.selmelia.wpchat.android.util.SecurityUtils;

import net.quatenex.weixinserver.message.common.AbstractMessage;
import net.quatenex.weixinserver.message.wpdy2.ToTeacherSessionMarkedMessage;
import net.quatenex.weixinserver.message.wpdy2.resp.ToTeacherSessionMarkedRespMessage;

/***
 * 用户给老师打星，同时通知老师自己获得了多少星
 */
public class ToTeacherSessionMarkedMessageDeal extends BasicAction {

    @Override
    protected void doDealMessage(AbstractMessage abstractMessage) {
        ToTeacherSessionMarkedRespMessage respMessage = new ToTeacherSessionMarkedRespMessage();
        responseMessage(respMessage);

        ToTeacherSessionMarkedMessage message = (ToTeacherSessionMarkedMessage) abstractMessage;
        String sessionId = message.getSessionId();
        // starLevel is this session's rating and goes into the chat text, while avgLevel is the
        // overall figure saved on the account.
        int starLevel = message.getStarLevel();
        int avgLevel = message.getAvgLevel();

        MsgListDyDao msgListDyDao = new MsgListDyDao(context);
        MsgListDy msgListDy = msgListDyDao.getMsgListDyBySessionId(sessionId, loginedUser.getAccountId());
        if (msgListDy != null) {
            // 修改聊天状态
            msgListDyDao.modifyState(4, sessionId, loginedUser.getAccountId());

            // 修改用户的星级
            Account a = AccountModel.instance(context).getAccountByAccountId(loginedUser.getAccountId());
            a.setStarLevel(avgLevel);
            AccountDaoAdapter dbAdapter = new AccountDaoAdapter(context);
            // The account is reloaded by id, changed only in its star level, and written back as a
            // whole record.
            dbAdapter.modifyAccount(a);

            // 本地生成的唯一消息id：固定前缀（末位为消息类型 6）+ sessionId，服务器不再发送此消息，本地识别后保存到DB。
            String msgId = SecurityUtils.encodeByMD5("11111111111111111111000000000006" + sessionId);
            // 如果已经生成了该会话的评价消息则不再处理了
            if (MsgDetailDyDao.instance().getMsgDetailDyById(msgId) == null) {
                String content = "您好！本次答疑获得XXX颗星。";
                // Example: a starLevel of 5 replaces XXX with 5 in the text.
                content = content.replace("XXX", String.valueOf(starLevel));
                MsgDetailDyModel.addMsgDetailDyFromSysToMe(context, sessionId, loginedUser, content, msgId);

                // 通知界面更新问题标记为已评价
                context.sendBroadcast(new Intent("to.teacher.the.student.mark.session").putExtra("sessionId", sessionId));
            }
        }
    }
}
