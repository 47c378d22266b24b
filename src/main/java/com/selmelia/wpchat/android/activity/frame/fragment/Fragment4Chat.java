/*
 * Shows the logged-in user's conversation list, with an add button whose popup menu opens the
 * friend list or the address screen. FrameSubHelper2 rebuilds the list into the shared
 * chatHuiHuaItemList, which the adapter reads. This happens on resume and on each new-message or
 * group-name broadcast received while the fragment is resumed. Deleting a conversation works on a
 * background thread: it removes the list entry, the message rows and their image or voice files,
 * and sends a group exit for groups. The refresh is then posted back through handler. The
 * receivers are created in onCreateView, which must run before onResume registers them.
 */
package com.selmelia.wpchat.android.activity.frame.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.ioc.ViewUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.wpchat.android.R;
import com.selmelia.wpchat.android.activity.address.AddressActivity;
import com.selmelia.wpchat.android.activity.address.FriendListActivity;
import com.selmelia.wpchat.android.activity.frame.helper.FrameSubHelper2;
import com.selmelia.wpchat.android.adapter.ChatHuiHuaAdapter;
import com.selmelia.wpchat.android.adapter.PopupListAdapter;
import com.selmelia.wpchat.android.db.InfoNewsDao;
import com.selmelia.wpchat.android.db.MsgDetailDaoAdapter;
import com.selmelia.wpchat.android.db.MsgListDaoAdapter;
import com.selmelia.wpchat.android.entity.MsgDetail;
import com.selmelia.wpchat.android.entity.msglist.ChatHuiHuaItem;
import com.selmelia.wpchat.android.entity.msglist.MsgList;
import com.selmelia.wpchat.android.socket.MsgClient;
import com.selmelia.wpchat.android.util.AlertDialogUtils;
import com.selmelia.wpchat.android.util.ContextUtils;
import com.selmelia.wpchat.android.util.FileUtils;
import com.selmelia.wpchat.android.util.ReceiverUtils;

import java.util.ArrayList;
import java.util.List;

import net.quatenex.weixinserver.entity.MsgType;
import net.quatenex.weixinserver.entity.ToType;
import net.quatenex.weixinserver.message.GroupExitMessage;

public class Fragment4Chat extends BaseFragment {
    @InjectView(R.id.titleLayout)
    private RelativeLayout titleLayout;
    @InjectView(R.id.chatHuiHuaListView)
    private ListView chatHuiHuaListView;

    @InjectView(R.id.noMessageTipSub2)
    private View noMessageTipSub2;

    @InjectView(R.id.addBtn)
    private ImageButton addBtn;
    private PopupWindow popupWindow;
    private ListView popupListView;
    private PopupListAdapter popupListAdapter;

    private ChatHuiHuaAdapter chatHuiHuaAdapter;
    /**
     * Final because the adapter keeps this instance: refreshChatHuiHuaList hands this same list to
     * FrameSubHelper2 and then notifies the adapter, so a replaced list would never be shown.
     */
    private final List<ChatHuiHuaItem> chatHuiHuaItemList = new ArrayList<ChatHuiHuaItem>();

    private MsgListDaoAdapter msgListDaoAdapter;
    private MsgDetailDaoAdapter msgDetailDaoAdapter;

    /**
     * A Handler created without a looper binds to the thread that builds the fragment;
     * delMsgReally posts its refresh through it from the worker thread.
     */
    private final Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both DAO adapters are created once per fragment and are used later from the deletion
        // thread in delMsgReally.
        msgListDaoAdapter = new MsgListDaoAdapter(getActivity());
        msgDetailDaoAdapter = new MsgDetailDaoAdapter(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View parentView = inflater.inflate(R.layout.fragment_4_chat, container, false);
        // Injection has to run before initWidigets, which uses the injected views and would
        // otherwise find them null.
        ViewUtils.inject(this, parentView);

        initWidigets();

        return parentView;
    }

    /**
     * 初始化组件
     */
    private void initWidigets() {
        // The two receivers exist only after this runs; both simply rebuild the conversation list.
        groupNameModifiedMessageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refreshChatHuiHuaList();
            }
        };

        popupWindow = initPopupWindow();

        // The list view is looked up inside the popup's own content view, not in the fragment
        // layout.
        popupListView = (ListView) popupWindow.getContentView().findViewById(R.id.popupListView);
        //点击列表之后，弹出菜单要取消掉
        popupListAdapter = new PopupListAdapter(getActivity());

        popupListView.setAdapter(popupListAdapter);
        popupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                // 好友列表和加好友要相互切换
                switch (position) {
                    case 0:
                        intent.setClass(getActivity(), FriendListActivity.class);
                        startActivity(intent);
                        break;
                    case 1:
                        intent.setClass(getActivity(), AddressActivity.class);
                        startActivity(intent);
                        break;
                    default:
                        break;
                }
                popupWindow.dismiss();
            }
        });

        newMessageReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                refreshChatHuiHuaList();
            }
        };

        addBtn.setOnClickListener(new View.OnClickListener() {
            // 显示或隐藏popupWindow
            @Override
            public void onClick(View v) {
                // Toggles the popup. When it opens, it sits at the top right of titleLayout's
                // window, 10 px from the right edge and 78 dp (converted to pixels) from the top.
                if (popupWindow.isShowing())
                    popupWindow.dismiss();
                else
                    popupWindow.showAtLocation(titleLayout, Gravity.TOP | Gravity.RIGHT, 10,
                            ContextUtils.dip2px(78f, getActivity()));
            }
        });

        // The adapter's delete callback routes each row deletion into delChatHuiHua.
        chatHuiHuaAdapter = new ChatHuiHuaAdapter(getActivity(), chatHuiHuaItemList,
                new ChatHuiHuaAdapter.DelMsgListener() {

            @Override
            public void deleteMsg(ChatHuiHuaItem chatHuiHuaItem) {
                delChatHuiHua(chatHuiHuaItem);
            }
        });

        chatHuiHuaListView.setAdapter(chatHuiHuaAdapter);
    }

    private void refreshChatHuiHuaList() {
        // Order matters: the list is rebuilt first, then the adapter is notified, and only then is
        // the empty tip toggled against the new contents.
        FrameSubHelper2.getChatHuiHuaItemByAccountId(getActivity(), chatHuiHuaItemList, getLoginedUser());
        chatHuiHuaAdapter.notifyDataSetChanged();
        checkSub2IsEmpty(chatHuiHuaItemList);
    }

    private void checkSub2IsEmpty(List<ChatHuiHuaItem> chatHuiHuaItemList) {
        if (Validators.isEmpty(chatHuiHuaItemList)) {
            noMessageTipSub2.setVisibility(View.VISIBLE);
        } else {
            noMessageTipSub2.setVisibility(View.GONE);
        }
    }

    private void delChatHuiHua(ChatHuiHuaItem chatHuiHuaItem) {
        // Items of type 2 are cleared by deleting the account's info news (null second argument)
        // and refreshing on the current thread. All other items are deleted through their MsgList.
        if (2 == chatHuiHuaItem.getType()) {
            InfoNewsDao infoNewsDao = new InfoNewsDao(getActivity());
            infoNewsDao.deleteInfoNews(getLoginedUser().getAccountId(), null);

            refreshChatHuiHuaList();
        } else {
            //先获取群消息列表，再进行删除
            final MsgList m = chatHuiHuaItem.getMsgList();
            // User conversations are deleted at once. Group conversations first ask for
            // confirmation because deleting also leaves the group. Any other to-type value does
            // nothing.
            if (m.getToType() == ToType.USER.getValue()) {
                delMsgReally(m);
            } else if (m.getToType() == ToType.GROUP.getValue()) {
                AlertDialogUtils.showConfirmDialog(getActivity(), "确定要退出群组[" + m.getName() + "]，并删除所有消息？",
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View arg0) {
                                delMsgReally(m);
                            }
                        });
            }
        }
    }

    private void delMsgReally(final MsgList m) {
        // The database and file work runs on a new thread, so the UI must not be touched until the
        // posted refresh.
        new Thread(new Runnable() {

            @Override
            public void run() {
                msgListDaoAdapter.removeMsgListIfExists(m.getToId(), m.getToType(), m.getAccountId());

                // The details are read before their rows are removed, so their image and voice
                // paths are still known for file deletion afterwards.
                List<MsgDetail> msgDetailList = msgDetailDaoAdapter.getMsgDetails(m.getAccountId(), m.getToType(),
                        m.getToId());

                msgDetailDaoAdapter.removeMsgsByToIdAndAccountId(m.getAccountId(), m.getToType(),
                        m.getToId());

                //删除消息的同时，要删除消息对应图片或音频文件
                for (MsgDetail msgDetail : msgDetailList) {
                    // Image messages keep their file reference in the content string. Voice
                    // messages keep it in the content object, which is cast to String.
                    if (MsgType.IMAGE.getValue() == msgDetail.getMsgType()) { //图片
                        FileUtils.deleteDrawable(msgDetail.getContent());
                    } else if (MsgType.VOICE.getValue() == msgDetail.getMsgType()) { //音频
                        FileUtils.deleteVoice((String) msgDetail.getContentObj());
                    }
                }

                //群组时要退出群组
                if (ToType.GROUP.getValue() == m.getToType()) {
                    // For group conversations, a GroupExitMessage with the group id and the
                    // current account id is sent after local data is removed.
                    MsgClient.getInstance().sendMessage(null, null,
                            new GroupExitMessage(m.getToId(), getLoginedUser().getAccountId()));
                }

                // 回到主线程刷新列表
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        // Runs on the handler's thread, so the adapter and the empty tip are
                        // updated off the worker thread.
                        refreshChatHuiHuaList();
                    }
                });
            }
        }).start();
    }

    /**
     * Created in initWidigets, registered in onResume and unregistered in onPause.
     */
    private BroadcastReceiver newMessageReceiver;
    private BroadcastReceiver groupNameModifiedMessageReceiver;

    /**
     * 初始化popupWindow
     */
    private PopupWindow initPopupWindow() {
        // Inflated without a parent because the popup owns this view.
        View contentView = getActivity().getLayoutInflater().inflate(R.layout.popupwindow_list, null);

        // 创建一个PopupWindow
        // 参数1：contentView 指定PopupWindow的内容
        // 参数2：width 指定PopupWindow的宽度
        // 参数3：height 指定PopupWindow的高度
        PopupWindow popupWindow = new PopupWindow(contentView, ContextUtils.dip2px(150f, getActivity()),
                ViewGroup.LayoutParams.WRAP_CONTENT);

        popupWindow.setContentView(contentView);
        // 使其聚集
        popupWindow.setFocusable(true);
        // 设置允许在外点击消失
        popupWindow.setOutsideTouchable(true);

        // 设置一个透明的背景，不然无法实现点击弹框外，弹框消失
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        return popupWindow;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause limits live updates to the resumed state.
        // The refresh that follows picks up anything that changed while paused.
        ReceiverUtils.registerReceiver(getActivity(), newMessageReceiver,
                "action.new.weixin.message");
        ReceiverUtils.registerReceiver(getActivity(), groupNameModifiedMessageReceiver,
                "notice.to.group.member.modify.group.name");
        refreshChatHuiHuaList();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Mirrors the registrations made in onResume so the receivers do not stay attached while
        // the fragment is paused.
        ReceiverUtils.unregisterReceiver(getActivity(), newMessageReceiver);
        ReceiverUtils.unregisterReceiver(getActivity(), groupNameModifiedMessageReceiver);
    }
}
