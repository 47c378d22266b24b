/*
 * Lets the logged-in user pick contacts from a locally loaded friend list grouped under letter
 * headers. Confirming then opens a one-to-one chat, creates a new group, or adds members to an
 * existing group. onCreate reads the optional group id before initWidgets builds the list, the
 * letter index and the keyword filter. The title bar's confirm handler later scans the same
 * baseMenuDtoList for checked entries. Group creation and member addition run on a worker thread
 * that waits for a server reply, writes the result to the local group, member and message-list
 * tables, and reports back through the shared handler.
 */
package com.selmelia.wpchat.android.activity.address;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dazzle.bigappleui.view.LetterSearchBar;
import com.selmelia.andframe.bigapple.ioc.InjectParamThis;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.ToastUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.wpchat.android.BaseTitleActivity;
import com.selmelia.wpchat.android.R;
import com.selmelia.wpchat.android.activity.chat.ChatActivity;
import com.selmelia.wpchat.android.adapter.address.AddressAdapter;
import com.selmelia.wpchat.android.db.MsgGroupDaoAdapter;
import com.selmelia.wpchat.android.db.MsgGroupMemberDaoAdapter;
import com.selmelia.wpchat.android.db.MsgListDaoAdapter;
import com.selmelia.wpchat.android.entity.Account;
import com.selmelia.wpchat.android.entity.MsgGroup;
import com.selmelia.wpchat.android.entity.basemenu.ActivityMenuDto;
import com.selmelia.wpchat.android.entity.basemenu.BaseMenuDto;
import com.selmelia.wpchat.android.entity.basemenu.SelectionAndActivityMenuDto;
import com.selmelia.wpchat.android.entity.basemenu.SelectionMenuDto;
import com.selmelia.wpchat.android.entity.basemenu.SplitMenuDto;
import com.selmelia.wpchat.android.entity.msglist.MsgList;
import com.selmelia.wpchat.android.model.friend.FriendModel;
import com.selmelia.wpchat.android.model.user.AccountModel;
import com.selmelia.wpchat.android.socket.MsgClient;
import com.selmelia.wpchat.android.util.ContextUtils;
import com.selmelia.wpchat.android.util.ProgressDialogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeoutException;

import net.quatenex.weixinserver.entity.ToType;
import net.quatenex.weixinserver.message.GroupCreateMessage;
import net.quatenex.weixinserver.message.common.AbstractMessage;
import net.quatenex.weixinserver.message.resp.GroupCreateRespMessage;

import org.apache.commons.lang.StringUtils;

/**
 * 联系人列表界面
 * 
 */
public class FriendListActivity extends BaseTitleActivity{
	/**
	 * Intent extra key; when its value is present, confirming adds the selected members to that
	 * group instead of starting a chat or creating a group.
	 */
	public static final String 	PARAM_GROUP_ID = "groupId";

	@InjectParamThis(MsgGroupDaoAdapter.class)
	private MsgGroupDaoAdapter msgGroupDaoAdapter;
	@InjectParamThis(MsgGroupMemberDaoAdapter.class)
	private MsgGroupMemberDaoAdapter msgGroupMemberDaoAdapter;
	@InjectParamThis(MsgListDaoAdapter.class)
	private MsgListDaoAdapter msgListDaoAdapter;
	@InjectView(R.id.addrListView)
	private ListView friendListView;
	@InjectView(R.id.letterSearchBar)
	private LetterSearchBar letterSearchBar;
	@InjectView(R.id.letterShow)
	private TextView letterShow;
	@InjectView(R.id.keyWord)
	private TextView keyWord;
	@InjectView(R.id.noResult)
	private TextView noResult;
	@InjectView(R.id.clearBtn)
	private Button clearBtn;

	private List<BaseMenuDto> baseMenuDtoList;
	private AddressAdapter friendListAdapter;
	private String groupId;
	/**
	 * Maps each section header's name to its position in baseMenuDtoList; initIndexMap fills it
	 * once and the letter bar reads it.
	 */
	private final HashMap<String, Integer> indexMap = new HashMap<String, Integer>();
	/**
	 * Created along with the activity, so it is bound to the main thread's looper; the worker
	 * thread passes it along so toasts, dialog dismissal and finish run back on that thread.
	 */
	private final Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addr_list);
		// Null or empty means no existing group, which selects the direct-chat or group-creation
		// path on confirm.
		groupId = getIntent().getStringExtra(PARAM_GROUP_ID);
		initWidgets();
	}

	@Override
	protected TitleBarWraper initTitle() {
		return new TitleBarWraper("选择联系人", new View.OnClickListener() {
			public void onClick(View returnBtn) {
				finish();
			}
		}, "确定", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only SelectionMenuDto entries can be checked. The id set starts with the
				// logged-in user's own id, so every group request includes the creator, while the
				// account list holds only the chosen contacts.
				List<Account> selectedAccountList = new ArrayList<Account>();
				Set<String> selectedAccountIdSet = new HashSet<String>();
				selectedAccountIdSet.add(getLoginedUser().getAccountId());

				for (BaseMenuDto bmd : baseMenuDtoList) {
					if (bmd instanceof SelectionMenuDto) {
						SelectionMenuDto dto = (SelectionMenuDto) bmd;
						if (dto.isChecked()) {
							selectedAccountList.add(dto.getAccount());
							selectedAccountIdSet.add(dto.getAccount().getAccountId());
						}
					}
				}
				
				if(selectedAccountList.isEmpty()){
					ToastUtils.displayTextLong(FriendListActivity.this, "请选择要发起聊天的用户");
				}else{
					// Chosen accounts are saved locally before any branch runs, so later screens
					// can resolve their names.
					AccountModel.instance(FriendListActivity.this).addOrModifyAccountUsers(selectedAccountList.toArray(new Account[selectedAccountList.size()]));
					
					//是否单聊
					if(selectedAccountList.size()  == 1 && StringUtils.isEmpty(groupId)){
						Account account = selectedAccountList.get(0);
						
						// Makes sure the conversation has a message-list entry before the chat
						// screen opens.
						msgListDaoAdapter.addMsgListIfNotExists(new MsgList(account.getAccountId(), ToType.USER.getValue(), getLoginedUser().getAccountId()));
						
						Intent intent = new Intent();
						intent.setClass(FriendListActivity.this, ChatActivity.class);
						intent.putExtra("toType", ToType.USER.getValue());
						intent.putExtra("toId", account.getAccountId());
						startActivity(intent);
					}else{
						if (!ContextUtils.hasNetwork(FriendListActivity.this)) {
							ToastUtils.displayTextLong(FriendListActivity.this, "请先连接WIFI或蜂窝网络");
						} else {
							final ProgressDialog progressDialog = ProgressDialogUtil.createAndShow(FriendListActivity.this, "加载中");

							new Thread(){

								@Override
								public void run() {
									try{
										if(StringUtils.isEmpty(groupId)){
											StringBuilder nameBuilder = new StringBuilder();
											// Reaching here means there is no group id and not
											// exactly one contact, so at least two contacts are
											// selected and index 1 exists. Example: picking 张三 and
											// 李四 gives the group name 张三、李四等.
											nameBuilder.append(selectedAccountList.get(0).getRealName()).append("、").append(selectedAccountList.get(1).getRealName()).append("等");
											
											// Blocks this worker thread for up to 6000 ms, and a
											// slower reply raises TimeoutException. The first
											// flag, true, asks for a new group, so the group id is
											// empty.
											AbstractMessage resp = MsgClient.getInstance().sendMessage2WaitResponse(null, new GroupCreateMessage(true, "", new ArrayList<String>(selectedAccountIdSet), nameBuilder.toString()), 6000L);
											
											// A reply of any other type shows nothing to the user;
											// only the dialog dismissal in the finally block runs.
											if(resp instanceof GroupCreateRespMessage){
												GroupCreateRespMessage gr = (GroupCreateRespMessage)resp;
												if(gr.isSuccess()){
													msgGroupDaoAdapter.addOrModifyGroup(new MsgGroup(gr.getGroupId(), nameBuilder.toString(), gr.getGroupMemberHash()));
													// Member rows are replaced wholesale with the sent
													// id set, so the local list matches what the server
													// was asked to create, creator included.
													msgGroupMemberDaoAdapter.removeAndAddGroupMembers(gr.getGroupId(), selectedAccountIdSet);
													msgListDaoAdapter.addMsgListIfNotExists(new MsgList(gr.getGroupId(), ToType.GROUP.getValue(), getLoginedUser().getAccountId()));
													
													Intent intent = new Intent();
													intent.setClass(FriendListActivity.this, ChatActivity.class);
													intent.putExtra("toType", ToType.GROUP.getValue());
													intent.putExtra("toId", gr.getGroupId());
													startActivity(intent);
												} else {
													ToastUtils.displayTextLong2Handler(FriendListActivity.this, "处理失败,请稍后重试", handler);
												}
											}
										}else{
											// The flag false plus the existing group id asks the
											// server to add the selected ids to that group; no
											// name is sent.
											AbstractMessage resp = MsgClient.getInstance().sendMessage2WaitResponse(null, new GroupCreateMessage(false, groupId, new ArrayList<String>(selectedAccountIdSet), ""), 6000L);
											if(resp instanceof GroupCreateRespMessage){
												GroupCreateRespMessage gr = (GroupCreateRespMessage)resp;
												if(gr.isSuccess()){
													// Unlike creation, existing member rows are kept and
													// only missing ids are added; the group's
													// message-list entry then gets its modify time
													// updated.
													msgGroupMemberDaoAdapter.addGroupMembersIfNotExists(gr.getGroupId(), selectedAccountIdSet);
													msgListDaoAdapter.modifyModifyTime(gr.getGroupId(), ToType.GROUP.getValue(), getLoginedUser().getAccountId());
													// finish is posted to the main-thread handler; the
													// screen closes instead of opening a new chat.
													handler.post(new Runnable() {
														@Override
														public void run() {
															
															finish();
														}
													});
												} else {
													ToastUtils.displayTextLong2Handler(FriendListActivity.this, "处理失败,请稍后重试", handler);
												}
											}
										}
									}catch(TimeoutException e){
										ToastUtils.displayTextLong2Handler(FriendListActivity.this, "处理超时,请稍后重试", handler);
									}finally{
										// Dismissal runs however the thread ends, whether by
										// success, failure, timeout or any other exception.
										ProgressDialogUtil.dismis(progressDialog, handler);
									}
								}
								
							}.start();
						}
					}
				}
			}
		});
	}

	private void initWidgets() {
		// The list mixes section headers (SplitMenuDto) with selectable and activity entries; the
		// positions here are what indexMap and the letter bar rely on.
		baseMenuDtoList = new FriendModel(this).getLocalFriendList4Sort(1, getLoginedUser());

		friendListView.setDividerHeight(0);
		
		friendListAdapter = new AddressAdapter(this, baseMenuDtoList, null, getLoginedUser());
		friendListView.setAdapter(friendListAdapter);
		//建立索引
		initIndexMap(baseMenuDtoList, indexMap);
		
		letterSearchBar.setOnLetterChange(new LetterSearchBar.OnLetterChange() {
			@Override
			public void letterChange(String letter) {
				Log.d("wpchat", "按下字母索引［" + letter + "]");

				Integer indexInteger = indexMap.get(letter);
				// A letter with no section header maps to -1, and that value goes to setSelection
				// unchanged.
				int i = (indexInteger == null) ? -1 : indexInteger;

				friendListView.setSelection(i);

				letterShow.setVisibility(View.VISIBLE);
				letterShow.setText(letter);
			}
		});

		letterSearchBar.setOutLetterSeacherBar(new LetterSearchBar.OutLetterSeacherBar() {
			@Override
			public void outBar(String outLetter) {
				letterShow.setVisibility(View.GONE);
			}
		});

		keyWord.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence words, int start, int before, int count) {
				Log.d("wpchat", "SEARCH WORDS:" + words.toString());

				// An empty query restores the full list and the letter bar. The filter block below
				// still runs, and since every name contains the empty string it rebuilds the same
				// full list.
				if (Validators.isEmpty(words.toString())) {
					clearBtn.setVisibility(View.INVISIBLE);
					noResult.setVisibility(View.GONE);
					friendListView.setVisibility(View.VISIBLE);

					friendListAdapter.notifyDataSetChanged(baseMenuDtoList);
					letterSearchBar.setVisibility(View.VISIBLE);
				} else {
					clearBtn.setVisibility(View.VISIBLE);

					letterSearchBar.setVisibility(View.GONE);
				}

				{
					final List<BaseMenuDto> searchList = new ArrayList<BaseMenuDto>();

					for (BaseMenuDto baseMenuDto : baseMenuDtoList) {
						// Types other than the three below, such as section headers, keep the
						// empty name, so they match only an empty query.
						String name = "";

						if (baseMenuDto instanceof ActivityMenuDto) {
							ActivityMenuDto dto = (ActivityMenuDto) baseMenuDto;
							name = dto.getName();
						} else if (baseMenuDto instanceof SelectionMenuDto) {
							SelectionMenuDto selectionMenuDto = (SelectionMenuDto) baseMenuDto;
							name = selectionMenuDto.getAccount().getRealName();
						} else if (baseMenuDto instanceof SelectionAndActivityMenuDto) {
							SelectionAndActivityMenuDto selectionMenuDto = (SelectionAndActivityMenuDto) baseMenuDto;
							name = selectionMenuDto.getName();
						}

						// Plain case-sensitive substring match. Example: the query 张 keeps 张三 and
						// drops 李四.
						if (name.contains(words)) {
							searchList.add(baseMenuDto);
						}
					}

					Log.d("wpchat", "SEARCH RESULT:searchList SIZE:" + searchList.size() + ";list SIZE:" + baseMenuDtoList.size());

					if (searchList.size() > 0) {
						noResult.setVisibility(View.GONE);
						friendListView.setVisibility(View.VISIBLE);

						friendListAdapter.notifyDataSetChanged(searchList);
					} else {
						noResult.setVisibility(View.VISIBLE);
						// With no match the list is hidden, but the adapter keeps its previous
						// data.
						friendListView.setVisibility(View.INVISIBLE);
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		clearBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Setting empty text triggers onTextChanged, which restores the full list.
				keyWord.setText("");
				clearBtn.setVisibility(View.INVISIBLE);
			}
		});
	}
	
	/**
	 * Records the position of each SplitMenuDto under its name, and a repeated name keeps the
	 * later position. Example: [header A, entry, entry, header B] gives A→0 and B→3. Keys already
	 * in the map are not cleared.
	 */
	public static void initIndexMap(List<BaseMenuDto> baseMenuDtoList, final HashMap<String, Integer> indexMap){
		int n = baseMenuDtoList.size();
		for (int i = 0; i < n; i++) {
			BaseMenuDto baseMenuDto = baseMenuDtoList.get(i);

			if (baseMenuDto instanceof SplitMenuDto) {
				SplitMenuDto splitMenuDto = (SplitMenuDto) baseMenuDto;
				indexMap.put(splitMenuDto.getName(), i);
			}
		}
	}
}
