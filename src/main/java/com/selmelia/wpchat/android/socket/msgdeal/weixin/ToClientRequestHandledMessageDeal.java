/*
 * Handles the server's notice that a friend request was handled. Only for handle code 3, it adds
 * the sender as a friend of the logged-in account, sets that NewFriend state to 1 and broadcasts
 * the change. Every handle code is acknowledged.
 */
package com.selmelia.wpchat.android.socket.msgdeal.weixin;

import android.content.Intent;

import com.selmelia.wpchat.android.db.FriendDaoAdapter;
import com.selmelia.wpchat.android.db.NewFriendDao;
import com.selmelia.wpchat.android.entity.friend.Friend;
import com.selmelia.wpchat.android.socket.msgdeal.BasicAction;

import net.quatenex.weixinserver.message.ToClientRequestHandledMessage;
import net.quatenex.weixinserver.message.common.AbstractMessage;
import net.quatenex.weixinserver.message.resp.ToClientRequestHandledRespMessage;

public class ToClientRequestHandledMessageDeal extends BasicAction {

    @Override
    protected void doDealMessage(AbstractMessage abstractMessage) {
        ToClientRequestHandledMessage message = (ToClientRequestHandledMessage) abstractMessage;
        // Any other handle code skips the friend insert, the state update and the broadcast, but
        // still reaches the acknowledgement below.
        if (3 == message.getHandleCode()) {
            FriendDaoAdapter friendDaoAdapter = new FriendDaoAdapter(context);
            friendDaoAdapter.addFriend(new Friend(loginedUser.getAccountId(), message.getFromAccountId(), "00000000000000000000000000000000"));

            // The friend row is added before the state changes to 1, and the broadcast follows
            // both writes.
            new NewFriendDao(context).updateState(loginedUser.getAccountId(), message.getFromAccountId(), 1);

            Intent intent = new Intent("action.new.friend.change.address");
            context.sendBroadcast(intent);
        }
        responseMessage(new ToClientRequestHandledRespMessage());
    }
}
