package com.selmelia.wpchat.android.activity.frame.helper;

import android.content.Context;

import com.selmelia.wpchat.android.db.InfoNewsDao;
import com.selmelia.wpchat.android.db.MsgListDaoAdapter;
import com.selmelia.wpchat.android.entity.LoginedUser;
import com.selmelia.wpchat.android.entity.infonews.InfoNews;
import com.selmelia.wpchat.android.entity.msglist.ChatHuiHuaItem;
import com.selmelia.wpchat.android.entity.msglist.MsgList;
import com.selmelia.wpchat.android.util.FriendlyTimeUtils;
import com.selmelia.wpchat.android.util.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Builds the chat session list from this account's stored message lists and info news.
 */
public abstract class FrameSubHelper2 {
    
    /**
     *  得到chathuiHuaItem的list
     * @return 未读消息总数
     */
    public static int getChatHuiHuaItemByAccountId(final Context context, List<ChatHuiHuaItem> chatHuiHuaItemList,
            final LoginedUser loginedUser) {
        if (chatHuiHuaItemList != null) {
            chatHuiHuaItemList.clear();
        } else {
            chatHuiHuaItemList = new ArrayList<ChatHuiHuaItem>();
        }

        // On any error the exception is logged and the count so far is returned, so the list may
        // be only partly filled.
        int tatolUnread = 0;
        try {
            MsgListDaoAdapter msgListDaoAdapter = new MsgListDaoAdapter(context);
            List<MsgList> msgLists = msgListDaoAdapter.getMsgLists(loginedUser.getAccountId());
            for (MsgList m : msgLists) {
                tatolUnread += m.getUnreadedNum();
                ChatHuiHuaItem chatHuiHuaItem = new ChatHuiHuaItem(1);
                chatHuiHuaItem.setUnreadNum(m.getUnreadedNum());
                chatHuiHuaItem.setT1(m.getName());
                chatHuiHuaItem.setT2(m.getLastMsg());
                // T3 holds the display form of the time. The raw modifyTime is kept separately as
                // the sort key.
                chatHuiHuaItem.setT3(FriendlyTimeUtils.friendlyTime(m.getModifyTime()));
                chatHuiHuaItem.setMsgList(m);
                chatHuiHuaItem.setSortTime(m.getModifyTime());
                chatHuiHuaItemList.add(chatHuiHuaItem);
            }

            // 资讯：有资讯时加一行（type 2），显示最新的一条，点开是资讯列表
            List<InfoNews> infoNewsList = new InfoNewsDao(context).findInfoNewsList(loginedUser.getAccountId());
            if (!infoNewsList.isEmpty()) {
                ChatHuiHuaItem infoItem = new ChatHuiHuaItem(2);
                int infoUnread = 0;
                for (InfoNews infoNews : infoNewsList) {
                    infoUnread += infoNews.getIsRead() == 0 ? 1 : 0;
                }
                tatolUnread += infoUnread;
                infoItem.setUnreadNum(infoUnread);
                infoItem.setT1("新闻资讯");
                infoItem.setT2(infoNewsList.get(0).getTitle());
                infoItem.setT3(FriendlyTimeUtils.friendlyTime(infoNewsList.get(0).getModifyTime()));
                infoItem.setSortTime(infoNewsList.get(0).getModifyTime());
                chatHuiHuaItemList.add(infoItem);
            }

            Collections.sort(chatHuiHuaItemList, new Comparator<ChatHuiHuaItem>() {
                @Override
                public int compare(ChatHuiHuaItem object1, ChatHuiHuaItem object2) {
                    // Later sortTime sorts first. Every item must have a non-null sortTime.
                    return object1.getSortTime().before(object2.getSortTime()) ? 1 : -1;
                }
            });
        } catch (Exception e) {
            LogUtils.error(e);
        }

        return tatolUnread;
    }
    
}
