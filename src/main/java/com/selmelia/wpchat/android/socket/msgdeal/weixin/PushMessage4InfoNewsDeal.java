/*
 * Handles a push message whose text is a JSON object holding an infoArray of news items. Each item
 * becomes an unread InfoNews for the logged-in account. The batch is written through a
 * delete-then-insert pair, and a broadcast announces new content. Any parse or storage exception
 * is logged, and the remaining steps are skipped.
 */
package com.selmelia.wpchat.android.socket.msgdeal.weixin;

import android.content.Intent;
import android.util.Log;

import com.selmelia.andframe.bigapple.utils.DateUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.wpchat.android.db.InfoNewsDao;
import com.selmelia.wpchat.android.entity.infonews.InfoNews;
import com.selmelia.wpchat.android.socket.msgdeal.BasicAction;

import java.util.ArrayList;
import java.util.List;

import net.quatenex.weixinserver.message.PushMessage;
import net.quatenex.weixinserver.message.common.AbstractMessage;

import org.json.JSONArray;
import org.json.JSONObject;

@Deprecated
public class PushMessage4InfoNewsDeal extends BasicAction {

    @Override
    protected void doDealMessage(AbstractMessage abstractMessage) {
        PushMessage pm = (PushMessage)abstractMessage;
        String message = pm.getMessage();
        // An empty message is dropped silently, with no storage and no broadcast.
        if (!Validators.isEmpty(message)) {
            try {
                List<InfoNews> insertList = new ArrayList<InfoNews>();
                JSONArray infoArray = new JSONObject(message).getJSONArray("infoArray");
                int n = infoArray.length();
                for (int i = 0; i < n; i++) {
                    JSONObject object = infoArray.getJSONObject(i);

                    InfoNews infoNews = new InfoNews();
                    // id, title and modifyTime are required because getString throws on a missing
                    // key; the catch below then abandons the whole batch, not just this item.
                    infoNews.setId(object.getString("id"));
                    infoNews.setTitle(object.getString("title"));
                    infoNews.setModifyTime(DateUtils.string2DateTime(object.getString("modifyTime")));
                    // pictureUrl is optional and is left unset when the key is absent.
                    if (object.has("pictureUrl"))
                        infoNews.setPictureUrl(object.getString("pictureUrl"));
                    infoNews.setAccountId(loginedUser.getAccountId());
                    // Every pushed item starts unread (0).
                    infoNews.setIsRead(0);

                    insertList.add(infoNews);
                }

                InfoNewsDao infoNewsDaoAdapter = new InfoNewsDao(context);
                // The delete takes the same list and runs before the insert, so the rows inserted
                // next are the ones left afterwards.
                infoNewsDaoAdapter.deleteInfoNewsBatch(insertList);
                infoNewsDaoAdapter.insertInfoNewsBatch(insertList);

                // The broadcast is reached only after both DAO calls return; an exception anywhere
                // above skips it.
                Intent intent = new Intent("action.new.weixin.message");
                context.sendBroadcast(intent);
            } catch (Exception e) {
                Log.e("wpchat", "", e);
            }
        }
    }
}
