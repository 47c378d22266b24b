/*
 * Applies a server notice that a friend was removed. It deletes the friend row pairing the
 * logged-in account with the message's account id and acknowledges the message. It then sends two
 * broadcasts, so listeners of both the new-friend action and the deleted-friend action refresh.
 */
package com.selmelia.wpchat.android.socket.msgdeal.weixin;

import android.content.Intent;

import com.selmelia.wpchat.android.db.FriendDaoAdapter;
import com.selmelia.wpchat.android.socket.msgdeal.BasicAction;

import net.quatenex.weixinserver.message.ToClientDeletedFriendMessage;
import net.quatenex.weixinserver.message.common.AbstractMessage;
import net.quatenex.weixinserver.message.resp.ToClientDeletedFriendRespMessage;

public class ToClientDeletedFriendMessageDeal extends BasicAction {

    @Override
    protected void doDealMessage(AbstractMessage abstractMessage) {
        ToClientDeletedFriendMessage message = (ToClientDeletedFriendMessage) abstractMessage;
        FriendDaoAdapter friendDaoAdapter = new FriendDaoAdapter(context);
        friendDaoAdapter.deleteFriendByAccountIdAndFriendAccountId(loginedUser.getAccountId(), message.getAccountId());
        // The acknowledgement is sent after the local delete, and both broadcasts follow it.
        responseMessage(new ToClientDeletedFriendRespMessage());
        Intent intent = new Intent("action.new.friend.change.address");
        context.sendBroadcast(intent);
        intent = new Intent("action.delete.friend.change.address");
        context.sendBroadcast(intent);
    }

}
