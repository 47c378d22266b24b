/*
 * Contact list screen. refreshAddressList rebuilds the friend list from local data via
 * FriendModel, adds extra menu entries carrying the unread friend-request count, rebuilds the
 * letter index, pushes the list to the adapter and then replays the current search text. It is
 * called by both broadcast receivers, by onResume, by a successful friend deletion and by
 * FrameSubHelper3's callback. The letter bar jumps the list through indexMap, and the keyword
 * watcher filters entries by name.
 */
package com.selmelia.wpchat.android.activity.address;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dazzle.bigappleui.view.LetterSearchBar;
import com.selmelia.andframe.bigapple.asynctask.callback.AsyncTaskSuccessCallback;
import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.wpchat.android.BaseTitleActivity;
import com.selmelia.wpchat.android.R;
import com.selmelia.wpchat.android.activity.frame.helper.FrameSubHelper3;
import com.selmelia.wpchat.android.adapter.address.AddressAdapter;
import com.selmelia.wpchat.android.asynctask.friend.DeleteFriendTask;
import com.selmelia.wpchat.android.db.FriendDaoAdapter;
import com.selmelia.wpchat.android.db.FriendRequestDaoAdapter;
import com.selmelia.wpchat.android.entity.basemenu.ActivityMenuDto;
import com.selmelia.wpchat.android.entity.basemenu.BaseMenuDto;
import com.selmelia.wpchat.android.entity.basemenu.SelectionAndActivityMenuDto;
import com.selmelia.wpchat.android.entity.basemenu.SelectionMenuDto;
import com.selmelia.wpchat.android.entity.friend.FriendRequest;
import com.selmelia.wpchat.android.interfaces.Callback;
import com.selmelia.wpchat.android.model.friend.FriendModel;
import com.selmelia.wpchat.android.util.LogUtils;
import com.selmelia.wpchat.android.util.ReceiverUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AddressActivity extends BaseTitleActivity {
    @InjectView(R.id.addrListView)
    private ListView addressListView;

    @InjectView(R.id.keyWord)
    private TextView keyWord;

    @InjectView(R.id.letterSearchBar)
    private LetterSearchBar letterSearchBar;
    @InjectView(R.id.letterShow)
    private TextView letterShow;
    @InjectView(R.id.rightBtn)
    private Button rightBtn;
    @InjectView(R.id.clearBtn)
    private Button clearBtn;
    @InjectView(R.id.noResult)
    private TextView noResult;
    
    /**
     * Each refresh replaces this reference rather than editing it in place. The adapter receives
     * later lists through notifyDataSetChanged(list), and the watcher always iterates whichever
     * list is current.
     */
    private List<BaseMenuDto> baseMenuDtoList = new ArrayList<BaseMenuDto>();

    /** 字母索引，每次刷新列表时重建 */
    private final HashMap<String, Integer> indexMap = new HashMap<String, Integer>();

    /**
     * Registered once in initWidgets and unregistered only in onDestroy, so friend changes still
     * refresh the list while the screen is paused.
     */
    private BroadcastReceiver newFriendReceiver;
    /**
     * Registered in initWidgets and again in every onResume, and unregistered in every onPause.
     */
    private BroadcastReceiver newFriendRequestReceiver;

    /**
     * Replaced with a new instance on each refresh.
     */
    private FriendRequestDaoAdapter friendRequestDaoAdapter;
    private FriendDaoAdapter friendDaoAdapter;
    private AddressAdapter addressAdapter;
    private TextWatcher keyWordWatcher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.addr_list);
        initWidgets();
    }

    @Override
    protected TitleBarWraper initTitle() {
        // Sets the add_friend drawable on the right title button. That button's click handler is
        // the second listener below, and its text is the empty string.
        rightBtn.setBackgroundResource(R.drawable.add_friend);
        return new TitleBarWraper("通讯录", new View.OnClickListener() {
            @Override
            public void onClick(View returnBtn) {
                finish();
            }
        }, "", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // FLAG_ACTIVITY_NO_USER_ACTION keeps this launch from calling onUserLeaveHint on
                // the current activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                intent.setClass(AddressActivity.this, AddFriendSearchActivity.class);
                startActivity(intent);
            }
        });
    }

    private void initWidgets() {

        newFriendReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refreshAddressList();
            }
        };
        ReceiverUtils.registerReceiver(this, newFriendReceiver, "action.new.friend.change.address");

        newFriendRequestReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refreshAddressList();
            }
        };
        ReceiverUtils.registerReceiver(this, newFriendRequestReceiver, "action.new.friend.request.address");

        addressListView.setDividerHeight(0);
        friendDaoAdapter = new FriendDaoAdapter(this);
        addressAdapter = new AddressAdapter(this, baseMenuDtoList, new AddressAdapter.DelFriendListener() {

            @Override
            public void delFriend(final ActivityMenuDto dto) {
                DeleteFriendTask task = new DeleteFriendTask(AddressActivity.this);
                task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback<Object>() {

                    @Override
                    public void successCallback(Result<Object> result) {
                        // Removes the row keyed by the logged-in user's account id together with
                        // the friend's account id.
                        friendDaoAdapter.deleteFriendByAccountIdAndFriendAccountId(getLoginedUser().getAccountId(), dto.getAccountId());
                        refreshAddressList();
                    }
                });
                task.execute(dto.getAccountId());
            }
        }, getLoginedUser());
        addressListView.setAdapter(addressAdapter);

        // This first refresh runs before keyWordWatcher is assigned, so the null check in
        // refreshAddressList skips the filter replay this time.
        refreshAddressList();

        letterSearchBar.setOnLetterChange(new LetterSearchBar.OnLetterChange() {
            @Override
            public void letterChange(String letter) {
                Integer indexInteger = indexMap.get(letter);
                // A letter with no entry in indexMap passes -1 to setSelection.
                int i = (indexInteger == null) ? -1 : indexInteger;

                addressListView.setSelection(i);
                letterShow.setVisibility(View.VISIBLE);
                letterShow.setText(letter);
            }
        });
        letterSearchBar.setOutLetterSeacherBar(new LetterSearchBar.OutLetterSeacherBar() {
            @Override
            public void outBar(String outLetter) {
                // Leaving the bar hides the large letter shown while dragging.
                letterShow.setVisibility(View.GONE);
            }
        });

        // search
        keyWord.addTextChangedListener(keyWordWatcher = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence words, int arg1, int arg2, int arg3) {
                LogUtils.debug("SEARCH WORDS:" + words.toString());
                // For empty text, the full list and the letter bar are restored. The filter below
                // still runs, and since an empty string is contained in every name it matches all
                // entries. An empty friend list, however, shows the no-result view.
                if (Validators.isEmpty(words.toString())) {
                    clearBtn.setVisibility(View.INVISIBLE);
                    noResult.setVisibility(View.GONE);
                    addressListView.setVisibility(View.VISIBLE);
                    addressAdapter.notifyDataSetChanged(baseMenuDtoList);
                    letterSearchBar.setVisibility(View.VISIBLE);
                } else {
                    clearBtn.setVisibility(View.VISIBLE);
                    letterSearchBar.setVisibility(View.GONE);
                }
                List<BaseMenuDto> searchList = new ArrayList<BaseMenuDto>();
                for (BaseMenuDto baseMenuDto : baseMenuDtoList) {
                    // Entries of any other type keep the name "", so they match only an empty
                    // query.
                    String name = "";
                    if (baseMenuDto instanceof ActivityMenuDto) {
                        ActivityMenuDto dto = (ActivityMenuDto) baseMenuDto;
                        name = dto.getName();
                    } else if (baseMenuDto instanceof SelectionMenuDto) {
                        SelectionMenuDto selectionMenuDto = (SelectionMenuDto) baseMenuDto;
                        // Selection entries are matched on the account's real name, not on a
                        // display name.
                        name = selectionMenuDto.getAccount().getRealName();
                    } else if (baseMenuDto instanceof SelectionAndActivityMenuDto) {
                        SelectionAndActivityMenuDto selectionMenuDto = (SelectionAndActivityMenuDto) baseMenuDto;
                        name = selectionMenuDto.getName();
                    }
                    // This is a case-sensitive substring match: for example, "Li" matches "Lily"
                    // but not "lily".
                    if (name.contains(words)) {
                        searchList.add(baseMenuDto);
                    }
                }
                LogUtils.debug("SEARCH RESULT:searchList SIZE:" + searchList.size() + ";list SIZE:" + baseMenuDtoList.size());
                if (searchList.size() > 0) {
                    noResult.setVisibility(View.GONE);
                    addressListView.setVisibility(View.VISIBLE);
                    addressAdapter.notifyDataSetChanged(searchList);
                } else {
                    noResult.setVisibility(View.VISIBLE);
                    addressListView.setVisibility(View.INVISIBLE);
                }

            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {

            }
        });
        
        clearBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Setting empty text fires onTextChanged, which restores the full list and the
                // letter bar.
                keyWord.setText("");
                clearBtn.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Recomputes the whole screen state. For example, stored requests with isRead values 0, 1 and
     * 0 give an unread count of 2, which is handed to FrameSubHelper3.
     */
    private void refreshAddressList() {
        // 获取未读的好友请求数
        friendRequestDaoAdapter = new FriendRequestDaoAdapter(this);
        List<FriendRequest> friendRequestList = friendRequestDaoAdapter.getFriendRequestListByAccountId(getLoginedUser().getAccountId());
        int unReadFriReqNum = 0;
        if (!Validators.isEmpty(friendRequestList)) {
            for (FriendRequest friendRequest : friendRequestList) {
                if (friendRequest.getIsRead() == 0) {
                    unReadFriReqNum++;
                }
            }
        }
        FriendModel friendModel = new FriendModel(this);
        baseMenuDtoList = friendModel.getLocalFriendList4Sort(2, getLoginedUser());
        
        // The callback re-runs this whole method, so any change FrameSubHelper3 reports rebuilds
        // the list, the index and the filter.
        FrameSubHelper3.addExtraBaseMenu(baseMenuDtoList, unReadFriReqNum, new Callback() {

            @Override
            public void callback() {
                refreshAddressList();
            }
        }, true);

        // Clearing the index first drops letters that belonged to entries no longer in the list,
        // before FriendListActivity.initIndexMap fills it from the new list.
        indexMap.clear();
        FriendListActivity.initIndexMap(baseMenuDtoList, indexMap);
        addressAdapter.notifyDataSetChanged(baseMenuDtoList);
        // Replays the current keyword, so a filtered view stays filtered after a broadcast or
        // deletion triggers a refresh.
        if (keyWordWatcher != null) {
            keyWordWatcher.onTextChanged(keyWord.getText(), 0, 0, 0);
        }
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        // Only the request receiver is removed here; onResume registers it again.
        ReceiverUtils.unregisterReceiver(this, newFriendRequestReceiver);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        ReceiverUtils.registerReceiver(this, newFriendRequestReceiver, "action.new.friend.request.address");
        refreshAddressList();
    }
    
    @Override
    protected void onDestroy() {
        // Unregisters the friend receiver, the counterpart of its single registration in
        // initWidgets.
        ReceiverUtils.unregisterReceiver(this, newFriendReceiver);
        super.onDestroy();
    }
}
