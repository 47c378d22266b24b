/*
 * Handles an incoming chat message. It acknowledges the message at once and converts the payload
 * into stored content according to the message type. It then refreshes group details when the
 * local copy is missing or stale, records the conversation and the message, passes the sender and
 * any fetched members to addNotExistUser, and broadcasts the message id with its conversation id.
 * Image and voice payloads are saved as files, and the URL types are downloaded; in both cases the
 * msgId is stored as content so the file can be located. While the app runs in the background, a
 * notification is shown and FrameActivity.gotoTab is set to 2.
 */
package com.selmelia.wpchat.android.socket.msgdeal.weixin;

import android.content.Intent;

import com.selmelia.andframe.bigapple.utils.HttpUtils;
import com.selmelia.base.wpcf.util.UUIDUtils;
import com.selmelia.wpchat.android.BaseFragmentActivity;
import com.selmelia.wpchat.android.activity.frame.FrameActivity;
import com.selmelia.wpchat.android.db.MsgDetailDaoAdapter;
import com.selmelia.wpchat.android.db.MsgGroupDaoAdapter;
import com.selmelia.wpchat.android.db.MsgGroupMemberDaoAdapter;
import com.selmelia.wpchat.android.db.MsgListDaoAdapter;
import com.selmelia.wpchat.android.entity.MsgDetail;
import com.selmelia.wpchat.android.entity.MsgGroup;
import com.selmelia.wpchat.android.entity.msglist.MsgList;
import com.selmelia.wpchat.android.model.user.AccountModel;
import com.selmelia.wpchat.android.socket.MsgSendUtils;
import com.selmelia.wpchat.android.socket.msgdeal.BasicAction;
import com.selmelia.wpchat.android.util.ArrayUtils;
import com.selmelia.wpchat.android.util.FileUtils;
import com.selmelia.wpchat.android.util.LogUtils;
import com.selmelia.wpchat.android.util.NotificationUtils;
import com.selmelia.wpchat.android.util.StringUtil;

import java.io.File;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeoutException;

import net.quatenex.weixinserver.entity.MsgType;
import net.quatenex.weixinserver.entity.ToType;
import net.quatenex.weixinserver.message.GroupDetailMessage;
import net.quatenex.weixinserver.message.ToClientMsgMessage;
import net.quatenex.weixinserver.message.common.AbstractMessage;
import net.quatenex.weixinserver.message.resp.GroupDetailRespMessage;
import net.quatenex.weixinserver.message.resp.ToClientMsgRespMessage;

import org.apache.commons.lang.StringUtils;

public class ToClientMsgMessageDeal extends BasicAction {

    @Override
    protected void doDealMessage(AbstractMessage message) {
        ToClientMsgMessage m = (ToClientMsgMessage) message;

        // The acknowledgement is sent before any storage or download, so it goes out even if a
        // later step throws.
        responseMessage(loginedUser.getAccountId(), new ToClientMsgRespMessage(m.getToType(), m.getMsgId()));

        // If msgType matches none of the branches below, content and contentExt both stay null,
        // and the message is still stored with them null.
        String content = null;
        String contentExt = null;// url
        if (m.getMsgType() == MsgType.TEXT.getValue()) {
            // For text messages, the payload bytes are decoded as UTF-8 and stored directly as the
            // content.
            content = StringUtil.newString(m.getContent(), "utf-8");
            if (BaseFragmentActivity.runInBackground) {
                // gotoTab and the notification are set only while the app runs in the background;
                // every branch repeats this pair with its own text.
                FrameActivity.gotoTab = 2;
                NotificationUtils.notifyToWindow(context, "您有一条新消息");
            }
        }
        else if (m.getMsgType() == MsgType.IMAGE.getValue()) {
            // The image bytes are written to a file keyed by msgId, and msgId becomes the stored
            // content that refers to that file.
            FileUtils.saveDrawableSmall(m.getMsgId(), m.getContent());
            content = m.getMsgId();
            if (BaseFragmentActivity.runInBackground) {
                FrameActivity.gotoTab = 2;
                NotificationUtils.notifyToWindow(context, "您有一张新图片");
            }
        }
        else if (m.getMsgType() == MsgType.VOICE.getValue()) {
            FileUtils.saveVoice(m.getMsgId(), m.getContent());
            content = m.getMsgId();
            if (BaseFragmentActivity.runInBackground) {
                FrameActivity.gotoTab = 2;
                NotificationUtils.notifyToWindow(context, "您有一条新语音");
            }
        }
        else if (m.getMsgType() == MsgType.IMAGE_FOR_CONTENT_URL.getValue()) {
            // For URL types, the payload is a UTF-8 URL kept in contentExt, while content holds
            // the msgId that names the downloaded file.
            content = m.getMsgId();
            contentExt = StringUtil.newString(m.getContent(), "utf-8");

            // A failed download is only logged, and the message is still stored with its URL in
            // contentExt.
            try {
                // The target name is built from msgId plus "_small"; for example, msgId abc is
                // saved as the drawable file for abc_small.
                HttpUtils.downloadURLToFile(contentExt,
                        new File(FileUtils.getDrawableFileName(m.getMsgId() + "_small")));
            }
            catch (Exception e) {
                e.printStackTrace();
                LogUtils.debug("图片下载失败");
            }
            if (BaseFragmentActivity.runInBackground) {
                FrameActivity.gotoTab = 2;
                NotificationUtils.notifyToWindow(context, "您有一张新图片");
            }
        }
        else if (m.getMsgType() == MsgType.VOICE_FOR_CONTENT_URL.getValue()) {
            content = m.getMsgId();
            contentExt = StringUtil.newString(m.getContent(), "utf-8");

            try {
                // Voice downloads are named by msgId alone, with no suffix.
                HttpUtils.downloadURLToFile(contentExt, new File(FileUtils.getVoiceFileName(m.getMsgId())));
            }
            catch (Exception e) {
                e.printStackTrace();
                LogUtils.debug("语音下载失败");
            }
            if (BaseFragmentActivity.runInBackground) {
                FrameActivity.gotoTab = 2;
                NotificationUtils.notifyToWindow(context, "您有一条新语音");
            }
        }

        String toId;
        // The conversation id is the group id for group messages and the sender's id otherwise, so
        // a one-to-one chat is filed under the other party.
        if (m.getToType() == ToType.GROUP.getValue()) {
            toId = m.getGroupId();
        }
        else {
            toId = m.getFromAccountId();
        }

        Set<String> accountIds = new HashSet<String>();
        accountIds.add(m.getFromAccountId());
        if (m.getToType() == ToType.GROUP.getValue()) {

            MsgGroupDaoAdapter msgGroupDaoAdapter = new MsgGroupDaoAdapter(context);
            MsgGroupMemberDaoAdapter msgGroupMemberDaoAdapter = new MsgGroupMemberDaoAdapter(context);

            MsgGroup msgGroup = msgGroupDaoAdapter.getGroup(m.getGroupId());
            // Group details are fetched only when the group is unknown locally or its member hash
            // differs from the message's. Otherwise accountIds keeps only the sender.
            if (msgGroup == null || !StringUtils.equals(msgGroup.getMemberHash(), m.getGroupMemberHash())) {
                AbstractMessage resp = null;
                String mId = UUIDUtils.createId();
                // The request reuses one id, mId, and is resent after each 5000 ms timeout. The
                // loop ends only when a non-null response arrives, so this handler blocks until
                // then; other exceptions propagate.
                while (resp == null) {
                    try {
                        resp = MsgSendUtils.sendMessage2WaitResponse(mId, new GroupDetailMessage(m.getGroupId()), 5000);
                    }
                    catch (TimeoutException e) {
                    }
                }

                // The members are added to accountIds, and the group's name, hash and member set
                // are saved; a later message carrying the same hash therefore skips this fetch.
                GroupDetailRespMessage rm = (GroupDetailRespMessage) resp;
                accountIds.addAll(rm.getMemberAccountIds());

                msgGroupDaoAdapter.addOrModifyGroup(new MsgGroup(rm.getGroupId(), rm.getGroupName(), rm
                        .getGroupMemberHash()));
                // The member list is copied into a HashSet, so duplicate ids collapse before the
                // stored members are replaced.
                msgGroupMemberDaoAdapter.removeAndAddGroupMembers(rm.getGroupId(), new HashSet<String>(rm
                        .getMemberAccountIds()));
            }
        }

        MsgListDaoAdapter msgListDaoAdapter = new MsgListDaoAdapter(context);
        // The return value tells whether a new conversation row was created. When none was
        // created, the existing row only gets its modify time refreshed.
        boolean successToAddList = msgListDaoAdapter.addMsgListIfNotExists(new MsgList(toId, m.getToType(),
                loginedUser.getAccountId()));
        if (!successToAddList) {
            msgListDaoAdapter.modifyModifyTime(toId, m.getToType(), loginedUser.getAccountId());
        }

        // The detail is filed under toId from above, so a group message is stored under the group
        // id rather than under the sender.
        MsgDetail msgDetail = new MsgDetail(m.getMsgId(), loginedUser.getAccountId(), m.getFromAccountId(),
                m.getToType(), toId, false, m.getMsgType(), content, m.getSendTime(), false, true, m.getVoiceLength());
        msgDetail.setContentExt(contentExt);
        new MsgDetailDaoAdapter(context).addDetails(msgDetail);

        // accountIds holds the sender, plus the members when group details were fetched.
        boolean needGetNotExistsUser = true;
        if (!successToAddList && m.getToType() == ToType.USER.getValue()) {// 已存在的单聊，不再获取用户
            needGetNotExistsUser = false;
        }
        // The lookup runs for a new one-to-one chat and for every group message; for example, a
        // second message from the same user in an existing chat skips it.
        if (needGetNotExistsUser) {
            AccountModel.instance(context).addNotExistUser(loginedUser, true, ArrayUtils.toArray(accountIds));
        }

        // The broadcast is sent after the message is stored and carries both the message id and
        // the conversation id.
        Intent intent = new Intent("action.new.weixin.message");
        intent.putExtra("id", m.getMsgId());
        intent.putExtra("toId", toId);
        context.sendBroadcast(intent);
    }

}
