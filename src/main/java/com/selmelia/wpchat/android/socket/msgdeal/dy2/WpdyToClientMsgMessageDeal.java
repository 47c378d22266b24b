/*
 * Stores an incoming Q&A chat message for the logged-in account. It acknowledges the message by
 * its id, then turns the payload into stored content according to the message type, saving media
 * to local files. While the app runs in the background it also raises a notification. Next it
 * makes sure the session exists locally, fetching it from the server when missing, and loads the
 * question. Finally it saves the message detail, bumps the session's modify time and broadcasts
 * the new message id and session id to the UI.
 */
package com.selmelia.wpchat.android.socket.msgdeal.dy2;

import android.content.Intent;

import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.andframe.bigapple.utils.HttpUtils;
import com.selmelia.wpchat.android.BaseFragmentActivity;
import com.selmelia.wpchat.android.activity.frame.FrameActivity;
import com.selmelia.wpchat.android.db.dy.MsgDetailDyDao;
import com.selmelia.wpchat.android.db.dy.MsgListDyDao;
import com.selmelia.wpchat.android.entity.dy.MsgDetailDy;
import com.selmelia.wpchat.android.entity.dy.MsgListDy;
import com.selmelia.wpchat.android.model.dy.QuestionModel;
import com.selmelia.wpchat.android.model.https.SesssionAndQuestionModel;
import com.selmelia.wpchat.android.socket.msgdeal.BasicAction;
import com.selmelia.wpchat.android.util.FileUtils;
import com.selmelia.wpchat.android.util.LogUtils;
import com.selmelia.wpchat.android.util.NotificationUtils;
import com.selmelia.wpchat.android.util.StringUtil;

import java.io.File;
import java.util.Date;

import net.quatenex.weixinserver.entity.MsgType;
import net.quatenex.weixinserver.message.common.AbstractMessage;
import net.quatenex.weixinserver.message.wpdy.WpdyToClientMsgMessage;
import net.quatenex.weixinserver.message.wpdy.resp.WpdyToClientMsgRespMessage;

public class WpdyToClientMsgMessageDeal extends BasicAction {

    @Override
    public void doDealMessage(AbstractMessage abstractMessage) {
        WpdyToClientMsgMessage wtcmm = (WpdyToClientMsgMessage) abstractMessage;

        // The acknowledgement goes out before any processing, so if the session fetch below fails,
        // the message is acknowledged but never stored.
        responseMessage(loginedUser.getAccountId(), new WpdyToClientMsgRespMessage(wtcmm.getMsgId()));

        MsgListDyDao msgListDyDao = new MsgListDyDao(context);

        String content = null;
        String contentExt = null;
        // For text the decoded bytes are the content; for image and voice the raw bytes are
        // written to a file keyed by message id, and the content is that id.
        if (wtcmm.getMsgType() == MsgType.TEXT.getValue()) {
            content = StringUtil.newString(wtcmm.getContent(), "UTF-8");
            // 后台运行时弹出通知
            if (BaseFragmentActivity.runInBackground) {
                // gotoTab is a static field; text, image and voice set it to 3 and the two URL
                // types below set it to 2, always before notifying.
                FrameActivity.gotoTab = 3;
                NotificationUtils.notifyToWindow(context, "您有一条新答疑消息");
            }
        } else if (wtcmm.getMsgType() == MsgType.IMAGE.getValue()) {
            FileUtils.saveDrawableSmall(wtcmm.getMsgId(), wtcmm.getContent());
            content = wtcmm.getMsgId();
            if (BaseFragmentActivity.runInBackground) {
                FrameActivity.gotoTab = 3;
                NotificationUtils.notifyToWindow(context, "您有一张新答疑图片");
            }
        } else if (wtcmm.getMsgType() == MsgType.VOICE.getValue()) {
            FileUtils.saveVoice(wtcmm.getMsgId(), wtcmm.getContent());
            content = wtcmm.getMsgId();
            if (BaseFragmentActivity.runInBackground) {
                FrameActivity.gotoTab = 3;
                NotificationUtils.notifyToWindow(context, "您有一条新答疑语音");
            }
        } else if (wtcmm.getMsgType() == MsgType.IMAGE_FOR_CONTENT_URL.getValue()) {
            content = wtcmm.getMsgId();
            contentExt = StringUtil.newString(wtcmm.getContent(), "utf-8");
            try {
                HttpUtils.downloadURLToFile(contentExt, new File(FileUtils.getDrawableFileName(wtcmm.getMsgId()
                        + "_small")));
            } catch (Exception e) {
                e.printStackTrace();
                LogUtils.debug("图片下载失败");
            }
            if (BaseFragmentActivity.runInBackground) {
                FrameActivity.gotoTab = 2;
                NotificationUtils.notifyToWindow(context, "您有一张新图片");
            }
        } else if (wtcmm.getMsgType() == MsgType.VOICE_FOR_CONTENT_URL.getValue()) {
            content = wtcmm.getMsgId();
            contentExt = StringUtil.newString(wtcmm.getContent(), "utf-8");
            try {
                HttpUtils.downloadURLToFile(contentExt, new File(FileUtils.getVoiceFileName(wtcmm.getMsgId())));
            } catch (Exception e) {
                e.printStackTrace();
                LogUtils.debug("语音下载失败");
            }
            if (BaseFragmentActivity.runInBackground) {
                FrameActivity.gotoTab = 2;
                NotificationUtils.notifyToWindow(context, "您有一条新语音");
            }
        }

        // A message type matching none of the branches reaches here with content and contentExt
        // both null.
        String toId = wtcmm.getFromAccountId();
        MsgListDy msgListDy = msgListDyDao.getMsgListDyBySessionId(wtcmm.getSessionId(), loginedUser.getAccountId());
        // A session missing locally is loaded from the server and given the sender as its peer
        // before being stored; if the load fails the method returns and the message is dropped.
        if (msgListDy == null) {
            // 从服务器查询会话记录
            Result<MsgListDy> result = SesssionAndQuestionModel.loadSessionById(wtcmm.getSessionId(), loginedUser);
            if (result.isSuccess()) {
                msgListDy = result.getValue();
                msgListDy.setToId(toId);
                msgListDyDao.addMsgListDyIfNotExists(msgListDy);
            } else {
                LogUtils.error(result.getMessage());
                return;
            }
        }
        // 顺便保存问题
        QuestionModel.initQuestionIfNotExist(context, msgListDy.getQuestionId(), loginedUser);

        // The sender's account id is passed in two positions of the constructor.
        MsgDetailDy msgDetailDy = new MsgDetailDy(wtcmm.getMsgId(), wtcmm.getSessionId(),
                loginedUser.getAccountId(), toId, wtcmm.getToType(), toId, false, wtcmm.getMsgType(), content,
                wtcmm.getSendTime(), false, true, wtcmm.getVoiceLength());

        // 更新聊天MsgListDy的最新修改时间
        msgListDyDao.modifyModifyTime(wtcmm.getSessionId(), loginedUser.getAccountId(), new Date());

        // contentExt is non-null only for the two URL types.
        msgDetailDy.setContentExt(contentExt);
        MsgDetailDyDao.instance().addDetailDys(msgDetailDy);
        // 通知主消息界面更新
        Intent intent = new Intent("action.new.weixin.message.dy");
        intent.putExtra("msg.id", wtcmm.getMsgId());
        intent.putExtra("session.id", wtcmm.getSessionId());
        context.sendBroadcast(intent);
    }
}
