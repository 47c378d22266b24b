/*
 * Syncs the messages of one Q&A session newer than a given time into local MsgDetailDy storage,
 * downloading image and voice files along the way. Each "qaSessionMessages" entry becomes a
 * message row. For media, content is set to the message id and contentExt to the server content,
 * which is fetched as a URL into a per-id local file unless that file already exists. Every row is
 * marked sent and read, flagged outgoing when the user sent it, and stored through
 * addDetailDysIfNotExists. The Result data is the server's "message" text.
 */
package com.selmelia.wpchat.android.asynctask.dy.message2;

import android.content.Context;

import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.andframe.bigapple.utils.DateUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.wpchat.android.asynctask.MAbstractTask;
import com.selmelia.wpchat.android.db.dy.MsgDetailDyDao;
import com.selmelia.wpchat.android.entity.LoginedUser;
import com.selmelia.wpchat.android.entity.dy.MsgDetailDy;
import com.selmelia.wpchat.android.util.FileUtils;
import com.selmelia.wpchat.android.util.HttpUtils;
import com.selmelia.wpchat.android.util.JsonUtils;
import com.selmelia.wpchat.android.util.LogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.weixinserver.entity.MsgType;
import net.quatenex.weixinserver.entity.ToType;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoadSessionMessageBySessionId extends MAbstractTask<String> {

    public LoadSessionMessageBySessionId(Context context, boolean isShow) {
        super(context, isShow);
    }

    @Override
    protected Result<String> onHttpRequest(Object... args) {
        // The args are the LoginedUser, the session id and a creation-time string sent as
        // creationTimeMin. The casts run outside the try, so wrong arguments throw to the caller.
        LoginedUser loginedUser = (LoginedUser) args[0];
        String sessionId = (String) args[1];
        String creationTime = (String) args[2];

        Result<String> result;
        final Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("accountId", loginedUser.getAccountId());
        paramsMap.put("sessionId", sessionId);
        paramsMap.put("creationTimeMin", creationTime);
        try {
            String retStr = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getWebServerUrl()
                            + "/api/loadSessionMessageBySessionId.htm", paramsMap, loginedUser.getAccountId()
            );

            LogUtils.debug(retStr);

            if (!Validators.isEmpty(retStr)) {
                JSONObject retObj = new JSONObject(retStr);
                if ("1".equals(retObj.getString("success"))) {
                    List<MsgDetailDy> msgDetailDyList = new ArrayList<MsgDetailDy>();
                    // If the array is absent, the result is success with null data and nothing is
                    // written. If it is present but empty, nothing is written but the result still
                    // carries the message text.
                    if(retObj.has("qaSessionMessages")){
                        JSONArray objArr = retObj.getJSONArray("qaSessionMessages");
                        for (int i = 0; i < objArr.length(); i++) {
                            JSONObject obj = objArr.getJSONObject(i);

                            MsgDetailDy msgDetailDy = new MsgDetailDy();
                            // The server id also names the local image or voice file, so the same
                            // message always maps to the same path.
                            msgDetailDy.setId(JsonUtils.getString(obj, "id"));
                            msgDetailDy.setAccountId(loginedUser.getAccountId());
                            msgDetailDy.setSessionId(JsonUtils.getString(obj, "sessionId"));
                            msgDetailDy.setFromAccountId(JsonUtils.getString(obj, "fromAccountId"));
                            msgDetailDy.setToType(ToType.USER.getValue());
                            msgDetailDy.setToId(JsonUtils.getString(obj, "toAccountId"));
                            msgDetailDy.setMsgType(JsonUtils.getInt(obj, "msgType"));

                            // Both image types are handled alike. Because the download is skipped
                            // when the file exists, a repeated sync of the same message does not
                            // download it again.
                            if ((msgDetailDy.getMsgType() == MsgType.IMAGE.getValue())
                                    || (msgDetailDy.getMsgType() == MsgType.IMAGE_FOR_CONTENT_URL.getValue())) {
                                msgDetailDy.setContent(JsonUtils.getString(obj, "id"));
                                msgDetailDy.setContentExt(JsonUtils.getString(obj, "content"));

                                String fileName = FileUtils.getSmallDrawableFileName(msgDetailDy.getId());
                                File file = new File(fileName);
                                if (!file.exists()) {

                                    // A failed download is only logged; the message row is still
                                    // built and stored without its local file.
                                    try {
                                        com.selmelia.andframe.bigapple.utils.HttpUtils.downloadURLToFile(msgDetailDy.getContentExt(), new File(FileUtils.getSmallDrawableFileName(msgDetailDy.getId())));

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        LogUtils.debug("答疑会话同步=======图片下载失败");
                                    }
                                }

                            } else if ((msgDetailDy.getMsgType() == MsgType.VOICE.getValue())
                                    || (msgDetailDy.getMsgType() == MsgType.VOICE_FOR_CONTENT_URL.getValue())) {

                                // Voice messages follow the image pattern, but their files go
                                // under getVoiceFileName.
                                msgDetailDy.setContent(JsonUtils.getString(obj, "id"));
                                msgDetailDy.setContentExt(JsonUtils.getString(obj, "content"));

                                String fileName = FileUtils.getVoiceFileName(msgDetailDy.getId());
                                File file = new File(fileName);
                                if (!file.exists()) {

                                    try {
                                        com.selmelia.andframe.bigapple.utils.HttpUtils.downloadURLToFile(msgDetailDy.getContentExt(), new File(FileUtils.getVoiceFileName(msgDetailDy.getId())));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        LogUtils.debug("答疑会话同步=======语音下载失败");
                                    }
                                }
                            } else {
                                // Any other message type keeps the server content directly in
                                // content.
                                msgDetailDy.setContent(JsonUtils.getString(obj, "content"));
                            }

                            // Rows come from server history, so they are stored as already sent
                            // and read, with the server creation time as receive time.
                            msgDetailDy.setReceiveTime(DateUtils.string2DateTime(JsonUtils.getString(obj, "creationTime")));
                            msgDetailDy.setSent(true);
                            msgDetailDy.setReaded(true);
                            msgDetailDy.setVoiceLength(JsonUtils.getInt(obj, "voiceLength"));

                            // Example: for user A, a message from A is outgoing and one from B is
                            // incoming. A null sender gives false, because equals is called on the
                            // user's id.
                            if (loginedUser.getAccountId().equals(msgDetailDy.getFromAccountId())) {
                                msgDetailDy.setOut(true);
                            } else {
                                msgDetailDy.setOut(false);
                            }

                            msgDetailDyList.add(msgDetailDy);
                        }

                        if(!Validators.isEmpty(msgDetailDyList)){
                            // The account id and the rows go to addDetailDysIfNotExists as an
                            // array.
                            MsgDetailDyDao.instance().addDetailDysIfNotExists(loginedUser.getAccountId(), msgDetailDyList.toArray(new MsgDetailDy[]{}));
                        }
                        // getString throws if "message" is missing. That reports "请求异常" even
                        // though the rows above have already been stored.
                        result = new Result<String>(true, null, retObj.getString("message"));
                    }else{
                        result = new Result<String>(true, null, null);
                    }

                } else {
                    result = new Result<String>(false, retObj.getString("message"));
                }
            } else {
                result = new Result<String>(false, "请求错误");
            }
        } catch (Exception e) {
            LogUtils.error(e);
            result = new Result<String>(false, "请求异常");
        }

        return result;
    }
}
