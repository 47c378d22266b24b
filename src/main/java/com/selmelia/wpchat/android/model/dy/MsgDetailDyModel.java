/*
 * Records a text message to the logged-in user as coming from the system, saves it through the DAO
 * singleton and then broadcasts its message and session ids.
 */
package com.selmelia.wpchat.android.model.dy;

import android.content.Context;
import android.content.Intent;

import com.selmelia.wpchat.android.db.dy.MsgDetailDyDao;
import com.selmelia.wpchat.android.entity.LoginedUser;
import com.selmelia.wpchat.android.entity.dy.MsgDetailDy;

import java.util.Date;

import net.quatenex.weixinserver.entity.MsgType;
import net.quatenex.weixinserver.entity.ToType;

public abstract class MsgDetailDyModel {

    public static void addMsgDetailDyFromSysToMe(Context context, String sessionId, LoginedUser loginedUser, String message, String msgId) {

        // Built as a TEXT message to a USER target, stamped with the current time and tied to the
        // logged-in account id.
        MsgDetailDy msgDetailDy = new MsgDetailDy(
                msgId,
                sessionId,
                loginedUser.getAccountId(),
                "00000000000000000000000000000000",
                ToType.USER.getValue(),
                "00000000000000000000000000000000",
                false,
                MsgType.TEXT.getValue(),
                message,
                new Date(),
                false,
                true,
                0);
        MsgDetailDyDao.instance().addDetailDys(msgDetailDy);

        Intent intent = new Intent("action.new.weixin.message.dy");
        intent.putExtra("msg.id", msgId);
        intent.putExtra("session.id", sessionId);

        // The row is saved before this broadcast, so a receiver that looks the message up by the
        // sent ids can find it.
        context.sendBroadcast(intent);
    }
}
