/*
 * Renames a group by sending a rename message over the socket layer and blocking until the reply
 * arrives. A GroupNameModifyRespMessage with type 1 is success and any other type is failure, with
 * the server's text kept in both cases. A null reply, an unexpected message class, a timeout and
 * any other exception each map to their own failure message.
 */
package com.selmelia.wpchat.android.asynctask.dy;

import android.content.Context;

import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.base.wpcf.util.UUIDUtils;
import com.selmelia.wpchat.android.asynctask.MAbstractTask;
import com.selmelia.wpchat.android.socket.MsgSendUtils;
import com.selmelia.wpchat.android.util.LogUtils;

import java.util.concurrent.TimeoutException;

import net.quatenex.weixinserver.message.GroupNameModifyMessage;
import net.quatenex.weixinserver.message.common.AbstractMessage;
import net.quatenex.weixinserver.message.resp.GroupNameModifyRespMessage;

public class ModifyGroupNameTask extends MAbstractTask<Object> {

    public ModifyGroupNameTask(Context context) {
        super(context);
    }

    @Override
    protected Result<Object> onHttpRequest(Object... params) {
        Result<Object> result = null;
        // params[0] is the group id and params[1] the new name, both Strings.
        String groupId = (String) params[0];
        String groupName = (String) params[1];

        try {
            // Each request gets a freshly generated id, which is passed along with the message to
            // the send-and-wait call.
            AbstractMessage message = MsgSendUtils.sendMessage2WaitResponse(UUIDUtils.createId(), new GroupNameModifyMessage(groupId, groupName));
            if (message != null) {
                if (message instanceof GroupNameModifyRespMessage) {
                    GroupNameModifyRespMessage retMessage = (GroupNameModifyRespMessage) message;

                    // The reply's message text is carried through whether type is 1 (success) or
                    // anything else (failure).
                    result = new Result<Object>(1 == retMessage.getType() ? true : false, retMessage.getMessage());
                }
                else {
                    result = new Result<Object>(false, "返回消息错误");
                }
            }
            else {
                result = new Result<Object>(false, "请求错误");
            }
        } catch (TimeoutException e) {
            LogUtils.error(e);
            result = new Result<Object>(false, "网络不稳定，请重试");
        } catch (Exception e) {
            LogUtils.error(e);
            result = new Result<Object>(false, "请求异常");
        }
        return result;
    }
}
