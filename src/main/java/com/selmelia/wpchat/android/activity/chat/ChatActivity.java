/*
 * Runs one chat conversation, either with a single user or with a group, chosen by the toId and
 * toType intent extras. onCreate restores the saved camera path, sets up the server link through
 * ChatActivityHelper, registers four broadcast receivers and then builds the widgets, the
 * listeners and the list adapter over msgDetailList, which is loaded from the local database.
 * Every outgoing text, image or voice message goes through refreshMsgList, which stores and shows
 * the row and marks it pending in waitSendList, and then through sendMessage, which sends on a
 * worker thread and posts the result back to the UI thread through handler. Voice playback shares
 * one MediaPlayer, and lastImageView, lastVoiceIsOut and lastMsgDetail record which row is
 * animating. onDestroy unregisters the receivers and releases the player.
 */
package com.selmelia.wpchat.android.activity.chat;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.ClipboardManager;
import android.text.SpannableString;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.asynctask.callback.AsyncTaskSuccessCallback;
import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.andframe.bigapple.ioc.InjectParamThis;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.HttpUtils;
import com.selmelia.andframe.bigapple.utils.ToastUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.andframe.bigapple.utils.display.DisplayUtils;
import com.selmelia.andframe.bigapple.utils.textviewhtml.span.SpannableStringUtils;
import com.selmelia.base.wpcf.util.DateUtils;
import com.selmelia.base.wpcf.util.UUIDUtils;
import com.selmelia.wpchat.android.BaseActivity;
import com.selmelia.wpchat.android.R;
import com.selmelia.wpchat.android.activity.profile.ProfileActivity;
import com.selmelia.wpchat.android.adapter.ImageAdapter;
import com.selmelia.wpchat.android.asynctask.dy.ModifyGroupNameTask;
import com.selmelia.wpchat.android.asynctask.user.GetAccountsByAccountIdsTask;
import com.selmelia.wpchat.android.common.Constants;
import com.selmelia.wpchat.android.db.AccountDaoAdapter;
import com.selmelia.wpchat.android.db.FriendDaoAdapter;
import com.selmelia.wpchat.android.db.MsgDetailDaoAdapter;
import com.selmelia.wpchat.android.db.MsgGroupDaoAdapter;
import com.selmelia.wpchat.android.db.MsgGroupMemberDaoAdapter;
import com.selmelia.wpchat.android.db.MsgListDaoAdapter;
import com.selmelia.wpchat.android.entity.Account;
import com.selmelia.wpchat.android.entity.MsgDetail;
import com.selmelia.wpchat.android.entity.MsgGroup;
import com.selmelia.wpchat.android.model.user.AccountModel;
import com.selmelia.wpchat.android.resource.ImagesResource;
import com.selmelia.wpchat.android.socket.MsgClient;
import com.selmelia.wpchat.android.util.AlertDialogUtils;
import com.selmelia.wpchat.android.util.ArrayUtils;
import com.selmelia.wpchat.android.util.BitmapDecoderUtils;
import com.selmelia.wpchat.android.util.BitmapUtils;
import com.selmelia.wpchat.android.util.ContextUtils;
import com.selmelia.wpchat.android.util.FileUtils;
import com.selmelia.wpchat.android.util.IOUtils;
import com.selmelia.wpchat.android.util.ImageContextUtils;
import com.selmelia.wpchat.android.util.ImageUtils;
import com.selmelia.wpchat.android.util.LogUtils;
import com.selmelia.wpchat.android.util.ReceiverUtils;
import com.selmelia.wpchat.android.util.StringUtil;
import com.selmelia.wpchat.android.util.TextViewHtmlUtil;
import com.selmelia.wpchat.android.view.RelativeLayout;
import com.selmelia.wpchat.android.view.listener.OnProgressListener;
import com.selmelia.wpchat.android.voice.VoiceRecorderModel;
import com.selmelia.wpchat.android.widget.wcdialog.WCPromptDialog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import net.quatenex.weixinserver.entity.MsgType;
import net.quatenex.weixinserver.entity.ToType;
import net.quatenex.weixinserver.message.FromClientMsgMessage;
import net.quatenex.weixinserver.message.ImageMessage;
import net.quatenex.weixinserver.message.common.AbstractMessage;
import net.quatenex.weixinserver.message.resp.FromClientMsgRespMessage;

import org.apache.commons.lang.StringUtils;

public class ChatActivity extends BaseActivity
{

	/**
	 * Intent extra with the conversation target's id: the other account's id for a single-user
	 * chat, or the group id for a group chat.
	 */
	public static final String PARAM_TO_ID	= "toId";
	/**
	 * Intent extra with the ToType as an int; initWidgets reads it with a default of 0 and
	 * converts it with ToType.valueOf.
	 */
	public static final String PARAM_TO_TYPE	= "toType";

	@InjectParamThis(MsgGroupDaoAdapter.class)
	private MsgGroupDaoAdapter msgGroupDaoAdapter;
	@InjectParamThis(MsgListDaoAdapter.class)
	private MsgListDaoAdapter msgListDaoAdapter;
	@InjectParamThis(AccountDaoAdapter.class)
	private AccountDaoAdapter accountUserDaoAdapter;
	@InjectParamThis(MsgDetailDaoAdapter.class)
	private MsgDetailDaoAdapter msgDetailDaoAdapter;

	@InjectParamThis(FriendDaoAdapter.class)
	private FriendDaoAdapter friendDaoAdapter;

	@InjectParamThis(MsgGroupMemberDaoAdapter.class)
	private MsgGroupMemberDaoAdapter msgGroupMemberDaoAdapter;

	@InjectView(R.id.voiceBtn)
	private Button voiceBtn;

	@InjectView(R.id.listView)
	private ListView listView;

	@InjectView(R.id.content)
	private EditText content;

	@InjectView(R.id.sendBtn)
	private Button sendBtn;
	@InjectView(R.id.sendBtn1)
	private Button sendBtn1;
	@InjectView(R.id.sendBtn2)
	private Button sendBtn2;
	@InjectView(R.id.sendBtn3)
	private Button sendBtn3;

	@InjectView(R.id.title)
	private TextView title;

	/**
	 * Panel toggled by sendBtn3. It holds weixinToolGridView (gallery, camera, emoji) and
	 * weixinBgGridView (emoji images), and hidenWeixinTool and item 2 of the tool grid switch
	 * which of the two is visible.
	 */
	@InjectView(R.id.weixinTool)
	private View weixinTool;
	@InjectView(R.id.weixinToolGridView)
	private GridView weixinToolGridView;
	@InjectView(R.id.weixinBgGridView)
	private GridView weixinBgGridView;
	@InjectView(R.id.toChatButton)
	private ImageButton toChatButton;

	/**
	 * Progress indicator for downloading an incoming full-size image; loadWxPic also writes a
	 * percentage into progressTextView.
	 */
	@InjectView(R.id.progressBar2)
	private ProgressBar progressBar2;

	@InjectView(R.id.progressTextView)
	private TextView progressTextView;

	@InjectView(R.id.r2)
	private View r2;
	@InjectView(R.id.rootLayout)
	private RelativeLayout rootLayout;
	@InjectView(R.id.returnBtn)
	private Button returnBtn;
	/**
	 * Holds the thread most recently started by loadWxPic; each new download replaces it.
	 */
	private Thread imageGetThread;
	private BroadcastReceiver groupNameModifiedMessageReceiver;
	private BroadcastReceiver deleteFriendReceiver;
	private BroadcastReceiver imageDoodleReceiver;

	/**
	 * Created in initWidgets. It drives recording on voiceBtn and calls back here when a recording
	 * finishes or when playback should stop.
	 */
	private VoiceRecorderModel voiceRecorderModel;

	/**
	 * One player for every voice row, so only one clip plays at a time. playVoice, stopPlayVoice
	 * and onPause stop and reset it, and onDestroy releases it.
	 */
	private final MediaPlayer mediaPlayer = new MediaPlayer();

	/**
	 * Track the voice row currently or most recently animated: its ImageView, whether it was
	 * outgoing (this picks the chatto or chatfrom idle drawable when the animation stops) and its
	 * message, which getView uses to restart the animation on a re-inflated row.
	 */
	private ImageView lastImageView;
	private boolean lastVoiceIsOut;
	private MsgDetail lastMsgDetail;

	private ToType toType;

	private String toId;

	/**
	 * Rows shown by msgListAdapter, oldest first. It is loaded once in initWidgets, and later
	 * changes happen on the UI thread, either directly or through handler.post.
	 */
	private List<MsgDetail> msgDetailList;

	/**
	 * Outgoing messages whose send is still in flight. getView shows a progress bar for these and
	 * a resend button for any other unsent outgoing message; contains and remove match through
	 * MsgDetail equality.
	 */
	private final List<MsgDetail> waitSendList = new ArrayList<MsgDetail>();
	/**
	 * Account ids of the logged-in user's friends. They decide whether a profile screen opened
	 * from this chat offers a message button or a friend-request button.
	 */
	private List<String> friendAccountIdList;

	/**
	 * Starts as an empty map so the name lookup in getView works before the USER or GROUP branch
	 * fills it; for groups onResume rebuilds it each time.
	 */
	private Map<String, Account> accountId2AccountUserMap = Collections.emptyMap();

	/**
	 * Minutes that may pass after an account's update time before tryUpdateUser fetches that
	 * account again.
	 */
	private static final int USER_UPDATE_BETWEEN_TIME = 5;

	private MsgClient msgClient;

	private BaseAdapter msgListAdapter;

	/**
	 * Mirrors the keyboard state that rootLayout reports; showSoftInput compares requests against
	 * it so it never asks for the state that is already showing.
	 */
	private boolean isKeyboardShowing = false;

	/**
	 * Output path of the camera capture. It is saved with the instance state so onActivityResult
	 * can still find it if the activity is recreated while the camera is open.
	 */
	private String imagePath;

	/**
	 * Request codes that tell a gallery pick from a camera capture in onActivityResult.
	 */
	private static final int REQUEST_LOAD_IMAGE = 1;
	private static final int REQUEST_LOAD_IMAGE_CAMERA = 2;
	/**
	 * Created while the activity is built on the main thread, so runnables posted from worker
	 * threads run on the UI thread.
	 */
	private final Handler handler = new Handler();

	private BroadcastReceiver newMessageReceiver;

	/**
	 * Restores imagePath when the activity is recreated; a null bundle means a fresh start and
	 * leaves imagePath null.
	 */
	private void loadIfdestroy(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			this.imagePath = savedInstanceState.getString("imagePath");
		}
	}

	/**
	 * Stores imagePath, which may be null, under the key that loadIfdestroy reads back.
	 */
	private void saveIfdestroy(Bundle outState) {
		outState.putString("imagePath", this.imagePath);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		saveIfdestroy(outState);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Runs before anything reads imagePath, in particular a camera result delivered to
		// onActivityResult after recreation.
		loadIfdestroy(savedInstanceState);

		setContentView(R.layout.chat);

		ChatActivityHelper.initWeiXinServer(getLoginedUser(), this);
		initBroadcastReceiver();
		initWidgets();
	}

	/**
	 * Sets up receivers for new messages in this conversation, group renames, friend deletion and
	 * finished doodle images; onDestroy unregisters each one.
	 */
	private void initBroadcastReceiver() {
		// 接收到消息事件
		newMessageReceiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				// Only messages whose toId equals this conversation's toId are handled; any other
				// message is ignored by this screen.
				String toId = intent.getStringExtra("toId");
				if (StringUtils.equals(toId, ChatActivity.this.toId))
				{
					String id = intent.getStringExtra("id");
					// The broadcast carries only the message id, so the full row is read back from
					// the local database.
					MsgDetail msgDetail = msgDetailDaoAdapter.getMsgDetail(id);
					// Text and image messages count as read as soon as they arrive in an open
					// chat. Voice messages stay unread, so getView shows the new-message dot until
					// the clip is played.
					if (msgDetail.getMsgType() == MsgType.TEXT.getValue() || msgDetail.getMsgType() == MsgType.IMAGE.getValue() || msgDetail.getMsgType() == MsgType.IMAGE_FOR_CONTENT_URL.getValue())
					{
						msgDetailDaoAdapter.modifyMsgReaded(id);
						msgDetail.setReaded(true);
					}

					// The list and the adapter are changed through handler on the UI thread. The
					// scroll is then posted again to listView so it runs after the list has laid
					// out the new row.
					handler.post(new Runnable()
					{
						@Override
						public void run()
						{
							msgDetailList.add(msgDetail);
							msgListAdapter.notifyDataSetChanged();

							listView.post(new Runnable()
							{
								@Override
								public void run()
								{
									listView.setSelection(listView.getAdapter().getCount() - 1);
								}
							});
						}
					});
				}
			}
		};
		registerReceiver(newMessageReceiver, new IntentFilter("action.new.weixin.message"));

		// 群名称被修改提示广播
		groupNameModifiedMessageReceiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				String groupId = intent.getStringExtra("groupId");
				// Acts only in group mode and only for this group. The new name comes from the
				// local store, and the title stays unchanged if the group is not found.
				if (toType == ToType.GROUP && StringUtils.equals(groupId, ChatActivity.this.toId))
				{
					MsgGroup group = msgGroupDaoAdapter.getGroup(groupId);
					if (group != null)
					{
						title.setText(group.getName());
					}
				}
			}
		};
		ReceiverUtils.registerReceiver(this, groupNameModifiedMessageReceiver, "notice.to.group.member.modify.group.name");

		// 删除好友广播
		deleteFriendReceiver = new BroadcastReceiver()
		{

			@Override
			public void onReceive(Context context, Intent intent)
			{
				// Checks friendship again, so the r2 view is hidden and a toast is shown once the
				// other user is no longer a friend. In group mode judgeIsFriend does nothing.
				judgeIsFriend();
			}
		};
		ReceiverUtils.registerReceiver(this, deleteFriendReceiver, "action.delete.friend.change.address");

		// 接收到涂鸦后发送过来
		imageDoodleReceiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				// The doodle output is scaled into two files under a new id, one at 900x900 and
				// one at 100x100, named by the same FileUtils helpers that sendImageMessage uses
				// later.
				String doodleImageOutputPath = intent.getStringExtra("doodle.image.output.path");
				String id = UUIDUtils.createId();
				ImageUtils.changeOppositeSize(doodleImageOutputPath, FileUtils.getDrawableFileName(id), 900, 900, false);
				ImageUtils.changeOppositeSize(doodleImageOutputPath, FileUtils.getSmallDrawableFileName(id), 100, 100, false);

				// The new id serves as both the message id and its content. That content is the
				// key used for the drawable file when the row is tapped and when sendMessage reads
				// the image bytes.
				MsgDetail detail = new MsgDetail(id, getLoginedUser().getAccountId(), "", toType.getValue(), toId, true, MsgType.IMAGE.getValue(), id, new Date(),
						true, false, 0);
				// The 100x100 bitmap becomes contentObj, which getView puts directly into
				// image_pic.
				Bitmap bitmapSrc = BitmapDecoderUtils.decodeSampledBitmapFromFile(FileUtils.getChatSmallOrBigPicPath(id), 100, 100);
				detail.setContentObj(bitmapSrc);
				sendImageMessage(detail, false);

				// Once the image message has been queued, the doodle's edit files are deleted.
				com.selmelia.andframe.bigapple.io.FileUtils.deleteFileOrDirectoryQuietly(Constants.EDIT_PIC);
				com.selmelia.andframe.bigapple.io.FileUtils.deleteFileOrDirectoryQuietly(Constants.EDIT_PIC_TEMP);
			}
		};
		ReceiverUtils.registerReceiver(this, imageDoodleReceiver, "doodle.image");
	}

	private void initWidgets()
	{
		// A missing extra falls back to 0 before conversion. toType and toId must be set before
		// judgeIsFriend and initListener, because both branch on them.
		toType = ToType.valueOf(getIntent().getIntExtra(PARAM_TO_TYPE, 0));

		toId = getIntent().getStringExtra(PARAM_TO_ID);
		// 判断对方是否是好友
		judgeIsFriend();

		initListener();

		// 将消息设置为已读
		msgDetailDaoAdapter.modifyMsgReadedOfAllImageOrTextMsgs(getLoginedUser().getAccountId(), toType.getValue(), toId);

		msgDetailList = msgDetailDaoAdapter.getMsgDetails(getLoginedUser().getAccountId(), toType.getValue(), toId);
		// 查询好友ID列表
		friendAccountIdList = friendDaoAdapter.getFriendAccountIdListByAccountId(getLoginedUser().getAccountId(), true);

		// In USER mode the account map holds only the other user. toChatButton is set GONE but
		// still gets a listener that opens UserDetailActivity for that account.
		if (ToType.USER == toType)
		{
			accountId2AccountUserMap = accountUserDaoAdapter.getAccountUserMap(toId);

			final Account account = accountId2AccountUserMap.get(toId);

			// 点击到用户个人资料界面
			toChatButton.setVisibility(View.GONE);
			toChatButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_to_chat_user));
			toChatButton.setOnClickListener(new OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					Intent intent = new Intent();
					intent.setClass(ChatActivity.this, UserDetailActivity.class);
					intent.putExtra("accountId", account.getAccountId());
					if (friendAccountIdList.contains(account.getAccountId()))
					{
						intent.putExtra("is.show.msgbtn", true);
					} else
					{
						intent.putExtra("is.show.friendrequestbtn", true);
					}
					startActivity(intent);
				}
			});

			final String accountId = toId;
			if (account != null)
			{
				title.setText(account.getRealName());
			}

			// Refreshes when the account is not stored locally or when its update time plus 5
			// minutes has already passed. Example: updated at 12:00 and opened at 12:06, 12:05 is
			// before 12:06 so tryUpdateUser runs; opened at 12:04, it does not.
			if (account == null || DateUtils.addMinute(account.getUpdateTime(),
					USER_UPDATE_BETWEEN_TIME).before(new Date()))
			{
				tryUpdateUser(accountId);
			}
		}
		else if (ToType.GROUP == toType)
		{
			// 点击到群聊列表
			toChatButton.setVisibility(View.VISIBLE);
			// In group mode toChatButton is visible and opens UserListActivity for this group.
			OnClickListener toMultiPerson = new OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					Intent intent = new Intent();
					intent.setClass(ChatActivity.this, UserListActivity.class);
					intent.putExtra("groupId", toId);
					startActivity(intent);
				}
			};
			toChatButton.setOnClickListener(toMultiPerson);

			final String groupId = toId;
			MsgGroup msgGroup = msgGroupDaoAdapter.getGroup(groupId);
			title.setText(msgGroup.getName());

			// Accounts that need names: the current members plus the sender of every incoming
			// message in the history, so senders who are no longer listed as members still
			// resolve.
			final Set<String> accountIds = new HashSet<String>(msgGroupMemberDaoAdapter.getMemberAccountIds(groupId));
			for (MsgDetail msgDetail : msgDetailList)
			{
				if (!msgDetail.isOut())
				{
					accountIds.add(msgDetail.getFromAccountId());
				}
			}

			this.accountId2AccountUserMap = accountUserDaoAdapter.getAccountUserMap(accountIds.toArray(new String[accountIds.size()]));

			// Accounts refreshed within the last 5 minutes are removed from the set. What remains
			// are ids that are stale or not stored locally, and they are fetched in one
			// tryUpdateUser call, which runs even when the set ends up empty.
			for (Entry<String, Account> etohUser : accountId2AccountUserMap.entrySet())
			{
				if (DateUtils.addMinute(etohUser.getValue().getUpdateTime(),
						USER_UPDATE_BETWEEN_TIME).after(new Date()))
				{
					accountIds.remove(etohUser.getKey());
				}
			}
			tryUpdateUser(ArrayUtils.toArray(accountIds));
		}

		// getView inflates a new row on every call instead of reusing convertView. Per-row state
		// such as the playing animation is therefore rebuilt from fields each time the list
		// refreshes.
		msgListAdapter = new BaseAdapter()
		{

			@Override
			public View getView(int position, View convertView, ViewGroup parent)
			{
				final MsgDetail msgDetail = msgDetailList.get(position);

				int res;
				// Outgoing messages use the right-hand layout and incoming messages use the
				// left-hand one.
				if (msgDetail.isOut())
				{
					res = R.layout.msg_right_item;
				} else
				{
					res = R.layout.msg_left_item;
				}

				View view = getLayoutInflater().inflate(res, null);

				ImageView newMsgView = (ImageView) view.findViewById(R.id.newMsgView);
				TextView time = (TextView) view.findViewById(R.id.time);
				TextView content = (TextView) view.findViewById(R.id.content);
				final ImageView image = (ImageView) view.findViewById(R.id.image);
				final ImageView image_pic = (ImageView) view.findViewById(R.id.image_pic);
				View itemView = view.findViewById(R.id.r1);

				ImageButton iconBtn = (ImageButton) view.findViewById(R.id.iconBtn);
				TextView vioce_length = (TextView) view.findViewById(R.id.vioce_length);

				Account account;
				// Outgoing rows show the logged-in user's head icon. Incoming rows look up the
				// sender through AccountModel.
				if (msgDetail.isOut())
				{
					BitmapUtils.loadImg4RoundPhotoUrl(ChatActivity.this, iconBtn, getLoginedUser().getHeadIcon(), false);
				} else
				{
					account = AccountModel.instance(ChatActivity.this).getAccountByAccountId(msgDetail.getFromAccountId());

					BitmapUtils.loadImg4RoundPhotoUrl(ChatActivity.this, iconBtn, account, false);
				}

				iconBtn.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						Intent intent = new Intent();
						// FLAG_ACTIVITY_NO_USER_ACTION keeps onUserLeaveHint from running when the
						// profile screen opens. onPause still stops any playing voice.
						intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
						if (msgDetail.isOut())
						{
							intent.setClass(ChatActivity.this, ProfileActivity.class);
						} else
						{
							intent.setClass(ChatActivity.this, UserDetailActivity.class);
							intent.putExtra("accountId", msgDetail.getFromAccountId());
							if (friendAccountIdList.contains(msgDetail.getFromAccountId()))
							{
								intent.putExtra("is.show.msgbtn", true);
							} else
							{
								intent.putExtra("is.show.friendrequestbtn", true);
							}
						}

						startActivity(intent);
					}
				});

				// 与上一条消息相隔不足一分钟时不显示时间
				if (position > 0)
				{
					// The time is hidden when a row comes less than 60 000 ms after the previous
					// one. Example: previous at 10:00:00, this at 10:00:45, 45 000 < 60 000 so it
					// is hidden; at 10:01:30 it is shown. Row 0 keeps its layout's default
					// visibility.
					final MsgDetail previous = msgDetailList.get(position - 1);
					if (msgDetail.getReceiveTime().getTime() - previous.getReceiveTime().getTime() < 1000 * 60)
					{
						time.setVisibility(View.GONE);
					} else
					{
						time.setVisibility(View.VISIBLE);
					}
				}

				time.setText(DateUtils.date2StringByMinute(msgDetail.getReceiveTime()));
				// In group chats, incoming rows show the sender's real name from
				// accountId2AccountUserMap, or "[未知]" when the sender is not in the map.
				if (toType == ToType.GROUP && !msgDetail.isOut())
				{
					TextView name = (TextView) view.findViewById(R.id.name);
					Account at = accountId2AccountUserMap.get(msgDetail.getFromAccountId());
					name.setText(at == null ? "[未知]" : at.getRealName());
					name.setVisibility(View.VISIBLE);
				}

				// An unsent outgoing row shows a progress bar while its send is in flight;
				// otherwise it shows a resend button.
				if (msgDetail.isOut() && !msgDetail.isSent())
				{
					final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressBar);

					final ImageButton resendBtn = (ImageButton) view.findViewById(R.id.resendBtn);

					if (waitSendList.contains(msgDetail))
					{
						progressBar.setVisibility(View.VISIBLE);
					} else
					{
						resendBtn.setVisibility(View.VISIBLE);
						resendBtn.setOnClickListener(new OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								// Resend is chosen by message type, and the URL variants share the
								// plain type's path. isResend=true makes refreshMsgList skip the
								// database insert and keep the row where it is.
								if (MsgType.TEXT.getValue() == msgDetail.getMsgType())
								{
									sendTextMessage(msgDetail, true);
								} else if (MsgType.IMAGE.getValue() == msgDetail.getMsgType() || MsgType.IMAGE_FOR_CONTENT_URL.getValue() == msgDetail.getMsgType())
								{
									sendImageMessage(msgDetail, true);
								} else if (MsgType.VOICE.getValue() == msgDetail.getMsgType() || MsgType.VOICE_FOR_CONTENT_URL.getValue() == msgDetail.getMsgType())
								{
									sendVoiceMessage(msgDetail, true);
								}

							}
						});
					}
				}

				if (MsgType.TEXT.getValue() == msgDetail.getMsgType())
				{
					// Emoji tags in the text are drawn as 30dp images. Adding 0.5F before the int
					// cast rounds to the nearest pixel: 30dp at density 1.5 is 45.0 px, which
					// gives 45.
					TextViewHtmlUtil.setTextByBqImg(ChatActivity.this, content, msgDetail.getContent(), (int) (DisplayUtils.getPxByDp(ChatActivity.this, 30) + 0.5F),
							(int) (DisplayUtils.getPxByDp(ChatActivity.this, 30) + 0.5F));
				} else if (MsgType.IMAGE.getValue() == msgDetail.getMsgType() || MsgType.IMAGE_FOR_CONTENT_URL.getValue() == msgDetail.getMsgType())
				{
					content.setVisibility(View.GONE);
					image_pic.setVisibility(View.VISIBLE);

					// For images, contentObj is the thumbnail Bitmap set when the message was
					// created here.
					image_pic.setImageBitmap((Bitmap) msgDetail.getContentObj());
					itemView.setOnClickListener(new OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							// A tap opens the doodle screen if the full-size file exists locally.
							// If not, the file is downloaded first, from the URL in contentExt for
							// IMAGE_FOR_CONTENT_URL or through the message server for IMAGE.
							String fileName = FileUtils.getDrawableFileName(msgDetail.getContent());
							File file = new File(fileName);
							if (!file.exists())
							{
								// 调用又拍云接口下载图片
								if (MsgType.IMAGE_FOR_CONTENT_URL.getValue() == msgDetail.getMsgType())
								{
									loadWxPicFromUpyun(msgDetail);
								} else
								{
									loadWxPic(msgDetail);
								}
							} else
							{
								ChatActivityHelper.goToDoodle(ChatActivity.this, msgDetail);
							}
						}
					});
				} else if (MsgType.VOICE.getValue() == msgDetail.getMsgType() || MsgType.VOICE_FOR_CONTENT_URL.getValue() == msgDetail.getMsgType())
				{
					content.setVisibility(View.GONE);
					image.setVisibility(View.VISIBLE);

					final ImageView cacheImage = image;

					// An unread incoming voice message shows newMsgView until it is tapped.
					if (!msgDetail.isOut() && !msgDetail.isReaded())
					{
						newMsgView.setVisibility(View.VISIBLE);
					}

					// 正在播放的语音恢复播放动画
					if (lastMsgDetail != null && lastMsgDetail.getId().equals(msgDetail.getId()) && mediaPlayer.isPlaying())
					{
						// Rows are re-inflated on every refresh, so the row whose clip is still
						// playing gets its animation restarted on the new ImageView. The
						// completion listener is replaced so it stops this animation rather than
						// the one on the discarded view.
						handler.post(new Runnable()
						{
							@Override
							public void run()
							{
								cacheImage.setBackgroundResource(msgDetail.isOut() ? R.anim.chatto_voice_playing : R.anim.chatfrom_voice_playing);
								final AnimationDrawable anim = (AnimationDrawable) cacheImage.getBackground();
								anim.start();

								mediaPlayer.setOnCompletionListener(new OnCompletionListener()
								{

									@Override
									public void onCompletion(MediaPlayer mp)
									{
										mp.reset();
										anim.stop();

										cacheImage.setBackgroundResource(msgDetail.isOut() ? R.drawable.chatto_voice_playing : R.drawable.chatfrom_voice_playing);
									}
								});
							}
						});
					}

					itemView.setOnClickListener(new OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							// For voice messages, contentObj holds the voice file id. It is the
							// key for the read flag and the file name that playVoice opens.
							String id = (String) msgDetail.getContentObj();
							Log.d("wpchat", "VOICE_ID:" + id);

							if (!msgDetail.isOut() && !msgDetail.isReaded())
							{
								msgDetailDaoAdapter.modifyMsgReaded(id);
								msgDetail.setReaded(true);

								newMsgView.setVisibility(View.INVISIBLE);
							}

							playVoice(id, cacheImage, msgDetail);
						}
					});

					vioce_length.setVisibility(View.VISIBLE);
					// Shows the length in seconds, so a length of 7 reads 7". ChatActivityHelper
					// sizes the row from the same length.
					vioce_length.setText(msgDetail.getVoiceLength() + "\"");
					ChatActivityHelper.fixVoiceLayoutWidth(ChatActivity.this, view, msgDetail.getVoiceLength());
				}

				itemView.setOnLongClickListener(new OnLongClickListener()
				{

					@Override
					public boolean onLongClick(View v)
					{

						// Menu items in display order; the dialog's which index points to these
						// positions.
						final List<String> eventsList = new ArrayList<String>();
						eventsList.add("删除信息");
						if (msgDetail.isOut() && !msgDetail.isSent())
						{
							eventsList.add("重新发送");
						}

						AlertDialog.Builder builder = new AlertDialog.Builder(ChatActivity.this);
						if (MsgType.TEXT.getValue() == msgDetail.getMsgType())
						{
							if (msgDetail.isOut() && !msgDetail.isSent())
							{
								// For an unsent text the list starts as [delete, resend].
								// Appending item 1 and then overwriting slot 1 gives [delete,
								// copy, resend], which matches cases 0, 1 and 2 below. A sent text
								// gets [delete, copy], so case 2 cannot be chosen.
								eventsList.add(eventsList.get(1));
								eventsList.set(1, "复制信息");
							} else
							{
								eventsList.add("复制信息");
							}

							// The title shows the text after StringUtil.filterImgTag has processed
							// its emoji tags.
							builder.setTitle(StringUtil.filterImgTag(msgDetail.getContent()));
							builder.setItems(eventsList.toArray(new String[0]), new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									switch (which)
									{
									case 0:
										// 删除文本消息
										msgDetailDaoAdapter.removeMsg(msgDetail.getId());
										msgDetailList.remove(msgDetail);
										msgListAdapter.notifyDataSetChanged();
										break;
									case 1:
										// 复制文本消息内容
										ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
										cmb.setText(msgDetail.getContent());
										break;
									case 2:
										sendTextMessage(msgDetail, true);
										break;
									}
								}
							});

						} else if (MsgType.IMAGE.getValue() == msgDetail.getMsgType() || MsgType.IMAGE_FOR_CONTENT_URL.getValue() == msgDetail.getMsgType())
						{
							// Image and voice menus are [delete] or [delete, resend], so case 1
							// exists only for unsent outgoing messages.
							builder.setTitle("[图片]");
							builder.setItems(eventsList.toArray(new String[0]), new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									switch (which)
									{
									case 0:
										// 删除图片消息
										msgDetailDaoAdapter.removeMsg(msgDetail.getContent());
										FileUtils.deleteDrawable(msgDetail.getContent());
										msgDetailList.remove(msgDetail);
										msgListAdapter.notifyDataSetChanged();
										break;
									case 1:
										sendImageMessage(msgDetail, true);
										break;
									}
								}
							});
						} else if (MsgType.VOICE.getValue() == msgDetail.getMsgType() || MsgType.VOICE_FOR_CONTENT_URL.getValue() == msgDetail.getMsgType())
						{
							builder.setTitle("[语音]");
							builder.setItems(eventsList.toArray(new String[0]), new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									switch (which)
									{
									case 0:
										// 删除语音消息
										msgDetailDaoAdapter.removeMsg((String) msgDetail.getContentObj());
										FileUtils.deleteVoice((String) msgDetail.getContentObj());
										msgDetailList.remove(msgDetail);
										msgListAdapter.notifyDataSetChanged();
										break;
									case 1:
										sendVoiceMessage(msgDetail, true);
										break;
									}
								}
							});
						}

						builder.create().show();
						// Returning true consumes the long press, so the row's click listener does
						// not fire as well.
						return true;
					}
				});

				return view;
			}

			@Override
			public long getItemId(int position)
			{
				// getView reads msgDetailList directly and does not go through getItem or
				// getItemId.
				return 0;
			}

			@Override
			public Object getItem(int position)
			{
				return null;
			}

			@Override
			public int getCount()
			{
				return msgDetailList.size();
			}
		};
		// Scrolling to the newest row is posted so it runs after the list has laid out its rows.
		listView.setAdapter(msgListAdapter);

		listView.post(new Runnable()
		{
			@Override
			public void run()
			{
				listView.setSelection(listView.getAdapter().getCount() - 1);
			}
		});

		// VoiceRecorderModel calls this to stop the animation on lastImageView and restore its
		// idle drawable. It does not touch mediaPlayer.
		voiceRecorderModel = new VoiceRecorderModel(this, rootLayout, voiceBtn, new VoiceRecorderModel.OnStopPlayVoiceListener()
		{

			@Override
			public void onStopPlayVoice()
			{
				if (lastImageView != null)
				{
					final AnimationDrawable anim = (AnimationDrawable) lastImageView.getBackground();
					anim.stop();
					lastImageView.setBackgroundResource(lastVoiceIsOut ? R.drawable.chatto_voice_playing : R.drawable.chatfrom_voice_playing);
				}
			}
		});

		// The recorder gets the shared mediaPlayer. On success, fileId serves as the message id,
		// content and contentObj, speakTime becomes the voice length, and the message is sent as
		// new.
		voiceRecorderModel.initVoiceButton(mediaPlayer, new VoiceRecorderModel.OnRecordFinishedListener()
		{
			@Override
			public void onSuccess(String fileId, int speakTime, String voicePath)
			{
				MsgDetail detail = new MsgDetail(fileId, getLoginedUser().getAccountId(), "", toType.getValue(), toId, true, MsgType.VOICE.getValue(), fileId, new Date(),
						true, false, speakTime);
				detail.setContentObj(fileId);

				sendVoiceMessage(detail, false);
			}
		});

	}

	private void initListener()
	{
		// 去掉分割线
		listView.setDividerHeight(0);

		// Shared client that sendMessage uses to send and wait for the server's reply.
		msgClient = MsgClient.getInstance();

		if (ToType.GROUP == toType)
		{
			// In group mode, tapping the title renames the group. An empty name, or one whose
			// getRealLength is over 20, is refused with a toast. Otherwise ModifyGroupNameTask
			// runs, and the local group and the title change only in its success callback.
			title.setOnClickListener(new OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					AlertDialogUtils.showModifyGroupNameDialog(ChatActivity.this, new WCPromptDialog.PromptDialogListener()
					{
						@Override
						public void onClick(View view, final String inputText)
						{
							if (Validators.isEmpty(inputText))
							{
								ToastUtils.displayTextShort(ChatActivity.this, "修改群组名称不能为空");
							} else
							{
								if (StringUtil.getRealLength(inputText) > 20)
								{
									ToastUtils.displayTextShort(ChatActivity.this, "群组名称不能超过20个字符，1个汉字为2个字符");
								} else
								{
									ModifyGroupNameTask task = new ModifyGroupNameTask(ChatActivity.this);
									task.setShowProgressDialog(false);
									task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback<Object>()
									{

										@Override
										public void successCallback(Result<Object> result)
										{
											msgGroupDaoAdapter.modifyGroupName(toId, inputText);

											title.setText(inputText);
										}
									});
									task.execute(ChatActivity.this.toId, inputText);
								}
							}
						}
					});
				}
			});
		}

		returnBtn.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				finish();
			}
		});

		// sendBtn1 switches to voice mode: voiceBtn is shown, the text field and send button are
		// hidden, and the tool panel and keyboard close. sendBtn2 does the reverse and opens the
		// keyboard on the text field.
		sendBtn1.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				sendBtn1.setVisibility(View.INVISIBLE);
				sendBtn2.setVisibility(View.VISIBLE);
				voiceBtn.setVisibility(View.VISIBLE);
				content.setVisibility(View.INVISIBLE);
				sendBtn.setVisibility(View.INVISIBLE);

				hidenWeixinTool();
				showSoftInput(false);
			}
		});

		sendBtn2.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				sendBtn1.setVisibility(View.VISIBLE);
				sendBtn2.setVisibility(View.INVISIBLE);
				content.setVisibility(View.VISIBLE);
				voiceBtn.setVisibility(View.INVISIBLE);
				sendBtn.setVisibility(View.VISIBLE);

				content.requestFocus();

				hidenWeixinTool();
				showSoftInput(true);
			}
		});

		// Any touch on the list hides the keyboard. Returning false lets the list still scroll and
		// handle clicks.
		listView.setOnTouchListener(new OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				showSoftInput(false);
				return false;
			}
		});

		rootLayout.setOnKeyBoardStateChangListener(new RelativeLayout.OnKeyBoardStateChangListener()
		{
			@Override
			public void onKeyBoardStateChanged(boolean isShow)
			{
				// Kept current from rootLayout's reports so showSoftInput can skip redundant
				// calls.
				isKeyboardShowing = isShow;
			}
		});

		sendBtn.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Empty input is ignored. The field is cleared before sending, and each text
				// message gets a fresh UUID as its id.
				String conStr = content.getEditableText().toString();
				if (!StringUtils.isEmpty(conStr))
				{
					content.setText("");

					hidenWeixinTool();

					MsgDetail detail = new MsgDetail(UUIDUtils.createId(), getLoginedUser().getAccountId(), "", toType.getValue(), toId, true, MsgType.TEXT.getValue(),
							conStr, new Date(), true, false, 0);
					sendTextMessage(detail, false);
				}
			}
		});

		sendBtn3.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Without an SD card the panel stays closed and a toast says picture and voice
				// features need one; with a card, the button toggles the panel.
				if (!ContextUtils.hasSdCard())
				{
					ToastUtils.displayTextShort(ChatActivity.this, "没有安装SD卡时不能使用图片、语音等功能，请安装SD卡");
				} else
				{
					if (weixinTool.getVisibility() == View.GONE)
					{
						showWeixinTool();
					} else
					{
						hidenWeixinTool();
					}
				}
			}
		});

		weixinToolGridView.setAdapter(new ImageAdapter(this, ImagesResource.getWeiXinToolImages()));
		weixinToolGridView.setOnItemClickListener(new OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int postion, long arg3)
			{
				// Position 0 opens the gallery and position 1 the camera, storing the output path
				// for onActivityResult. Position 2 swaps to the emoji grid on a white background
				// and switches the input to text mode without opening the keyboard.
				switch (postion)
				{
				case 0:
					weixinTool.setVisibility(View.GONE);
					ImageContextUtils.getMediaStoreImage(ChatActivity.this, REQUEST_LOAD_IMAGE);
					break;
				case 1:
					weixinTool.setVisibility(View.GONE);
					imagePath = ImageContextUtils.getImageFromCamera(ChatActivity.this, REQUEST_LOAD_IMAGE_CAMERA).getPath();
					break;
				case 2:
					weixinToolGridView.setVisibility(View.GONE);
					weixinBgGridView.setVisibility(View.VISIBLE);
					weixinBgGridView.setAdapter(new ImageAdapter(ChatActivity.this, ImagesResource.getBqImages()));
					weixinTool.setBackgroundColor(Color.WHITE);

					sendBtn1.setVisibility(View.INVISIBLE);
					sendBtn2.setVisibility(View.VISIBLE);
					content.setVisibility(View.VISIBLE);
					voiceBtn.setVisibility(View.INVISIBLE);
					sendBtn.setVisibility(View.VISIBLE);

					content.requestFocus();
					break;
				default:
					break;
				}
			}
		});

		weixinBgGridView.setAdapter(new ImageAdapter(this, ImagesResource.getBqImages()));
		weixinBgGridView.setOnItemClickListener(new OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int n, long arg3)
			{
				// The position is padded with "0" to two characters to form the emoji key, which
				// selects the drawable from getBqImageMap. The tag from getImgTag is inserted at
				// the cursor as an image span, so the field shows the picture and the text carries
				// the tag.
				String imageKey = StringUtil.addStringLeft(String.valueOf(n), "0", 2);

				int resid = ImagesResource.getBqImageMap().get(imageKey);
				String imgStr = StringUtil.getImgTag(imageKey);

				SpannableString spannableString = SpannableStringUtils.getImageSpan(ChatActivity.this, imgStr, resid);
				content.getEditableText().insert(content.getSelectionStart(), spannableString);
			}
		});
	}

	/**
	 * Acts only in USER mode: if the other user is not a friend, r2 is hidden and a toast is
	 * shown. Nothing here makes r2 visible again.
	 */
	private void judgeIsFriend() {
		if (ToType.USER == toType)
		{
			boolean isFriend = friendDaoAdapter.isFriendByAccoutIdAndFriendAccountId(getLoginedUser().getAccountId(), toId);
			if (!isFriend)
			{
				r2.setVisibility(View.GONE);
				ToastUtils.displayTextShort(ChatActivity.this, "对方不是你的好友，请先加为好友");
			}
		}
	}

	/**
	 * Acts only while a row has played and the player is still playing. Reset returns the player
	 * to its idle state so a new data source can be set, then the row's idle drawable is restored.
	 */
	private void stopPlayVoice() {
		if (lastImageView != null && mediaPlayer.isPlaying())
		{
			mediaPlayer.stop();
			mediaPlayer.reset();
			final AnimationDrawable anim = (AnimationDrawable) lastImageView.getBackground();
			anim.stop();
			lastImageView.setBackgroundResource(lastVoiceIsOut ? R.drawable.chatto_voice_playing : R.drawable.chatfrom_voice_playing);
		}
	}

	/**
	 * 播放指定id的语音
	 *
	 * @param id
	 *            语音文件的id
	 * @param imageView
	 *            语音图片
	 * @param msgDetail
	 */
	private void playVoice(String id, final ImageView imageView, final MsgDetail msgDetail) {

		// Any clip that is playing is stopped first. Tapping the row that is playing works as a
		// stop toggle and returns here; tapping another row stops the old clip and goes on to play
		// the new one.
		if (lastImageView != null && mediaPlayer.isPlaying())
		{
			mediaPlayer.stop();
			mediaPlayer.reset();

			final AnimationDrawable anim = (AnimationDrawable) lastImageView.getBackground();
			anim.stop();
			lastImageView.setBackgroundResource(lastVoiceIsOut ? R.drawable.chatto_voice_playing : R.drawable.chatfrom_voice_playing);

			if (lastImageView == imageView)
			{
				return;
			}
		}

		try
		{
			// The file is VOICE_PATH + id + ".amr". prepare runs synchronously on the UI thread.
			mediaPlayer.setDataSource(Constants.VOICE_PATH + id + ".amr");
			mediaPlayer.prepare();
			mediaPlayer.start();
			imageView.setBackgroundResource(msgDetail.isOut() ? R.anim.chatto_voice_playing : R.anim.chatfrom_voice_playing);
			final AnimationDrawable anim = (AnimationDrawable) imageView.getBackground();
			anim.start();

			// Tracking is updated only after start succeeds, so a failed start leaves the previous
			// row's tracking as it was.
			lastImageView = imageView;
			lastVoiceIsOut = msgDetail.isOut();
			lastMsgDetail = msgDetail;

			// On completion the player is reset to idle and the drawable restored, so the next
			// playVoice can set a data source.
			mediaPlayer.setOnCompletionListener(new OnCompletionListener()
			{

				@Override
				public void onCompletion(MediaPlayer mp)
				{
					mp.reset();
					anim.stop();
					imageView.setBackgroundResource(msgDetail.isOut() ? R.drawable.chatto_voice_playing : R.drawable.chatfrom_voice_playing);
				}
			});

		} catch (Exception e)
		{
			Log.e("wpchat", "", e);
			// Reset after a failure returns the player to idle, so the next attempt can call
			// setDataSource.
			mediaPlayer.reset();
		}
	}

	/**
	 * Fetches the given accounts in a background task. A non-empty result is stored through
	 * AccountModel, and in USER mode the title is taken from the first returned account, the one
	 * user that was requested.
	 */
	private void tryUpdateUser(String... accountIds)
	{
		GetAccountsByAccountIdsTask task = new GetAccountsByAccountIdsTask(this, false);
		task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback<ArrayList<Account>>()
		{
			@Override
			public void successCallback(Result<ArrayList<Account>> result)
			{
				List<Account> accountList = result.getValue();
				if (!Validators.isEmpty(accountList))
				{
					AccountModel.instance(ChatActivity.this).addOrModifyAccountUsers(accountList.toArray(new Account[accountList.size()]));

					if (toType == ToType.USER)
					{
						title.setText(accountList.get(0).getRealName());
					}
				}
			}
		});
		task.execute(getLoginedUser(), accountIds);
	}

	public void showSoftInput(boolean isShow)
	{
		// Acts only when the requested state differs from the tracked one. Showing targets the
		// content field with SHOW_IMPLICIT; hiding uses the application window token.
		if (isShow != isKeyboardShowing)
		{
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if (isShow)
			{
				imm.showSoftInput(content, InputMethodManager.SHOW_IMPLICIT);
			} else
			{
				imm.hideSoftInputFromWindow(getWindow().getDecorView().getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is handled; a cancelled pick or capture leaves this method without
		// sending anything.
		if (Activity.RESULT_OK == resultCode)
		{
			if (REQUEST_LOAD_IMAGE_CAMERA == requestCode)
			{
				try
				{
					// A missing camera path aborts with a toast. Otherwise two scaled copies, 900
					// and 100, are written under a new id, and a null from either one aborts with
					// a toast.
					if(Validators.isEmpty(imagePath)){
						LogUtils.error("拍照返回的结果result是null");
						ToastUtils.displayTextShort(this, "拍照不成功，请重新拍照！");
						return;
					}else{
						String id = UUIDUtils.createId();
						Bitmap bitmap = ImageUtils.changeOppositeSize(imagePath, FileUtils.getDrawableFileName(id), 900,
								900, true);
						Bitmap smallBitmap = ImageUtils.changeOppositeSize(imagePath, FileUtils.getSmallDrawableFileName(id), 100,
								100, true);

						if(bitmap == null || smallBitmap == null){
							LogUtils.error("拍照图片压缩大图小图返回null");
							ToastUtils.displayTextShort(this, "拍照不成功，请重试！");
							return;
						}else{
							MsgDetail detail = new MsgDetail(id, getLoginedUser().getAccountId(), "",
									toType.getValue(), toId, true, MsgType.IMAGE.getValue(), id, new Date(),
									true, false, 0);
							// The thumbnail is decoded from getChatSmallOrBigPicPath for the new
							// id and becomes contentObj before sending.
							Bitmap bitmapSrc = BitmapDecoderUtils.decodeSampledBitmapFromFile(FileUtils.getChatSmallOrBigPicPath(id), 100, 100);
							detail.setContentObj(bitmapSrc);
							sendImageMessage(detail, false);
						}
					}
				} catch (Exception e)
				{
					Log.e("wpchat", "", e);
				}
				(new File(imagePath)).delete();
			} else if (REQUEST_LOAD_IMAGE == requestCode)
			{
				try
				{
					// The picked content URI is first copied to the temp album file, then scaled
					// into the two sizes. A missing file or a thumbnail that does not decode shows
					// the "image does not exist" toast; other errors are only logged.
					Uri selectedImage = data.getData();
					InputStream in = getContentResolver().openInputStream(selectedImage);
					BufferedInputStream bis = new BufferedInputStream(in);
					IOUtils.inputStreamToFile(bis, Constants.IMAGE_PATH_TEMP_ALBUMPIC);

					String id = UUIDUtils.createId();
					ImageUtils.changeOppositeSize(Constants.IMAGE_PATH_TEMP_ALBUMPIC, FileUtils.getDrawableFileName(id),
							900, 900, false);
					ImageUtils.changeOppositeSize(Constants.IMAGE_PATH_TEMP_ALBUMPIC, FileUtils.getSmallDrawableFileName(id),
							100, 100, false);

					MsgDetail detail = new MsgDetail(id, getLoginedUser().getAccountId(), "", toType.getValue(), toId, true, MsgType.IMAGE.getValue(), id, new Date(),
							true, false, 0);
					Bitmap bitmapSrc = BitmapDecoderUtils.decodeSampledBitmapFromFile(FileUtils.getChatSmallOrBigPicPath(id), 100, 100);
					if(bitmapSrc == null){
						ToastUtils.displayTextShort(this, "图片不存在！");
					}else{
						detail.setContentObj(bitmapSrc);
						sendImageMessage(detail, false);
					}
				}catch(FileNotFoundException e){
					Log.e("wpchat", "", e);
					ToastUtils.displayTextShort(this, "图片不存在！");
				}catch (Exception e) {
					Log.e("wpchat", "", e);
				}
			} else
			{
				LogUtils.debug("聊天界面ChatActivity未处理返回数据");
			}
		}
	}

	/**
	 * A new message is stored, the conversation's modify time is bumped and the row is appended. A
	 * resend already exists, so those steps are skipped. In both cases the message joins
	 * waitSendList before the refresh so its row shows progress, and only new messages scroll the
	 * list to the bottom.
	 */
	private void refreshMsgList(MsgDetail detail, boolean isResend) {
		if (!isResend)
		{
			msgDetailDaoAdapter.addDetails(detail);
			msgListDaoAdapter.modifyModifyTime(toId, toType.getValue(), getLoginedUser().getAccountId());
			msgDetailList.add(detail);
		}

		waitSendList.add(detail);

		msgListAdapter.notifyDataSetChanged();

		if (!isResend)
		{
			listView.post(new Runnable()
			{
				@Override
				public void run()
				{
					listView.setSelection(listView.getAdapter().getCount() - 1);
				}
			});
		}
	}

	private void sendTextMessage(MsgDetail detail, boolean isResend)
	{
		// Text has no file step, so it goes straight to sendMessage after the row is shown.
		refreshMsgList(detail, isResend);
		sendMessage(detail, isResend);
	}

	private void sendVoiceMessage(MsgDetail detail, boolean isResend)
	{
		refreshMsgList(detail, isResend);

		Map<String, String> localFilePath2SavePathMap = new LinkedHashMap<String, String>();
		// Maps the local voice file to its remote save path, both derived from the message id.
		localFilePath2SavePathMap.put(FileUtils.getVoiceFileName(detail.getId()), FileUtils.getChatVoiceUpyunPath(detail.getId()));

		uploadFile(localFilePath2SavePathMap, detail, isResend);
	}

	private void sendImageMessage(MsgDetail detail, boolean isResend)
	{
		refreshMsgList(detail, isResend);

		Map<String, String> localFilePath2SavePathMap = new LinkedHashMap<String, String>();
		// The LinkedHashMap keeps the thumbnail entry before the full-size one. Both paths are
		// derived from the message id.
		localFilePath2SavePathMap.put(FileUtils.getSmallDrawableFileName(detail.getId()), FileUtils.getChatSmallImageUpyunPath(detail.getId()));
		localFilePath2SavePathMap.put(FileUtils.getDrawableFileName(detail.getId()), FileUtils.getChatImageUpyunPath(detail.getId()));

		uploadFile(localFilePath2SavePathMap, detail, isResend);
	}

	private void uploadFile(Map<String, String> localFilePath2SavePathMap, final MsgDetail detail, final boolean isResend) {
		// Continues to sendMessage with the same resend flag.
		sendMessage(detail, isResend);
	}

	private void sendMessage(final MsgDetail detail, final boolean isResend)
	{
		// Without a network, the message leaves waitSendList and no thread starts, so the stored
		// message stays unsent and its row shows the resend button.
		if (!ContextUtils.hasNetwork(this))
		{
			ToastUtils.displayTextShort(this, "请先连接Wifi或蜂窝网络");
			waitSendList.remove(detail);
			msgListAdapter.notifyDataSetChanged();
		} else
		{
			final Thread thread = new Thread()
			{
				@Override
				public void run()
				{
					try
					{

						// The payload depends on type. TEXT sends its content as UTF-8 with an
						// empty format. IMAGE reads the drawable file named by its content, as
						// "jpg". VOICE reads the voice file named by contentObj, as "amr". The URL
						// variants send contentExt as UTF-8. Any other type leaves bs null.
						byte[] bs = null;
						String fileFormat = "";
						if (detail.getMsgType() == MsgType.TEXT.getValue())
						{
							bs = StringUtil.getBytes(detail.getContent(), "utf-8");
						} else if (detail.getMsgType() == MsgType.IMAGE.getValue())
						{
							bs = FileUtils.getDrawableBytes(detail.getContent());
							fileFormat = "jpg";
						} else if (detail.getMsgType() == MsgType.VOICE.getValue())
						{
							bs = FileUtils.getVoiceBytes((String) detail.getContentObj());
							fileFormat = "amr";
						} else if (detail.getMsgType() == MsgType.IMAGE_FOR_CONTENT_URL.getValue() || detail.getMsgType() == MsgType.VOICE_FOR_CONTENT_URL.getValue())
						{
							bs = StringUtil.getBytes(detail.getContentExt(), "utf-8");
						}
						FromClientMsgMessage message = new FromClientMsgMessage(toType, toId, MsgType.valueOf(detail.getMsgType()), bs, fileFormat, detail.getVoiceLength());

						// The message is split into parts that are all sent through
						// sendSplitedMessage2WaitResponse, which waits up to 5 * 1000 = 5000 ms
						// for a reply. toUserId is set only in single-user chats and stays null
						// for groups.
						AbstractMessage[] messages = AbstractMessage.splitBigMessage(message);

						String toUserId = null;
						if (detail.getToType() == ToType.USER.getValue())
						{
							toUserId = detail.getToId();
						}

						AbstractMessage respMsg = msgClient.sendSplitedMessage2WaitResponse(toUserId, null, 5 * 1000, messages);

						handler.post(new Runnable()
						{
							@Override
							public void run()
							{
								// Whatever the reply, the message leaves waitSendList, so a row
								// that is not marked sent shows the resend button.
								waitSendList.remove(detail);

								if (respMsg != null)
								{
									FromClientMsgRespMessage respMessage = (FromClientMsgRespMessage) respMsg;
									// Type 1 marks acceptance, and the reply's message text is
									// parsed as the time the server received it.
									if (respMessage.getType() == 1)
									{
										Date receiveTime = DateUtils.string2DateTime(respMessage.getMessage());
										if (isResend)
										{
											// On resend, a field-by-field copy replaces the old
											// row, is marked sent with the server time, and is
											// appended at the end, so the resent message moves to
											// the bottom. The database rows are updated under the
											// same id.
											MsgDetail temp = new MsgDetail();
											temp.setId(detail.getId());
											temp.setAccountId(detail.getAccountId());
											temp.setFromAccountId(detail.getFromAccountId());
											temp.setToType(detail.getToType());
											temp.setToId(detail.getToId());
											temp.setOut(detail.isOut());
											temp.setMsgType(detail.getMsgType());
											temp.setContent(detail.getContent());
											temp.setReceiveTime(detail.getReceiveTime());
											temp.setReaded(detail.isReaded());
											temp.setSent(detail.isSent());
											temp.setVoiceLength(detail.getVoiceLength());
											temp.setContentExt(detail.getContentExt());
											temp.setContentObj(detail.getContentObj());
											temp.setPicSdPath(detail.getPicSdPath());

											msgDetailList.remove(detail);
											temp.setSent(true);
											temp.setReceiveTime(receiveTime);

											msgDetailDaoAdapter.modifyMsgSent(detail.getId());
											msgDetailDaoAdapter.modifyMsgReceiveTime(temp.getId(), receiveTime);
											msgListDaoAdapter.modifyModifyTime(toId, toType.getValue(), getLoginedUser().getAccountId(), receiveTime);

											msgDetailList.add(msgDetailList.size(), temp);
										} else
										{
											// On a first send the row is updated in place and
											// keeps its position.
											detail.setSent(true);
											msgDetailDaoAdapter.modifyMsgSent(detail.getId());
											msgDetailDaoAdapter.modifyMsgReceiveTime(detail.getId(), receiveTime);
											msgListDaoAdapter.modifyModifyTime(toId, toType.getValue(), getLoginedUser().getAccountId(), receiveTime);
										}
									}
								}
								msgListAdapter.notifyDataSetChanged();
							}
						});
					} catch (Exception e)
					{
						// On an exception the message leaves the pending list and a toast asks the
						// user to try again later.
						Log.e("wpchat", "", e);
						handler.post(new Runnable()
						{
							@Override
							public void run()
							{
								waitSendList.remove(detail);
								msgListAdapter.notifyDataSetChanged();
								ToastUtils.displayTextShort(ChatActivity.this, "发送失败，请稍后重试");
							}
						});
					}
				}
			};
			thread.start();
		}
	}

	/**
	 * Closes the panel and restores the tool grid and its default background, undoing what emoji
	 * item 2 changed.
	 */
	private void hidenWeixinTool() {
		weixinTool.setVisibility(View.GONE);
		weixinToolGridView.setVisibility(View.VISIBLE);
		weixinBgGridView.setVisibility(View.GONE);
		weixinTool.setBackgroundResource(R.drawable.weixin_bq_bg);
	}

	private void showWeixinTool() {
		weixinTool.setVisibility(View.VISIBLE);
	}

	/**
	 * Acts only for an incoming image whose file is not stored locally. It asks the message server
	 * for the image by message id and posts each progress percentage to progressTextView.
	 */
	private void loadWxPic(final MsgDetail msgDetail) {

		final boolean exists = FileUtils.isDrawableExists(msgDetail.getContent());

		if (!exists && !msgDetail.isOut())
		{
			progressBar2.setVisibility(View.VISIBLE);
			progressTextView.setText("0%");

			imageGetThread = new Thread()
			{
				@Override
				public void run()
				{
					final boolean success = MsgClient.getInstance().sendImageGetMessage(null, new ImageMessage(toType, msgDetail.getId()), new OnProgressListener()
					{
						@Override
						public void onProgressChanged(final int percent)
						{
							handler.post(new Runnable()
							{
								@Override
								public void run()
								{
									progressTextView.setText(percent + "%");
								}
							});
						}
					});

					// Checked after the blocking request returns. An interrupted thread clears the
					// progress display silently, a failure shows a toast, and success opens the
					// doodle screen.
					if (Thread.currentThread().isInterrupted())
					{
						handler.post(new Runnable()
						{
							@Override
							public void run()
							{
								progressBar2.setVisibility(View.GONE);
								progressTextView.setText("");
							}
						});
						return;
					} else if (!success)
					{
						handler.post(new Runnable()
						{
							@Override
							public void run()
							{
								progressBar2.setVisibility(View.GONE);
								progressTextView.setText("");

								ToastUtils.displayTextShort(ChatActivity.this, "下载图片失败，请稍后重试");
							}
						});
						return;
					}

					handler.post(new Runnable()
					{
						@Override
						public void run()
						{
							progressBar2.setVisibility(View.GONE);
							progressTextView.setText("");

							ChatActivityHelper.goToDoodle(ChatActivity.this, msgDetail);
						}
					});
				}
			};
			imageGetThread.start();
		}
	}

	// 调用又拍云接口下载图片
	private void loadWxPicFromUpyun(final MsgDetail msgDetail) {
		// Downloads the URL in contentExt into the drawable file named by the message id. This
		// path shows no percentage.
		boolean exists = FileUtils.isDrawableExists(msgDetail.getContent());

		if (!exists && !msgDetail.isOut())
		{
			progressBar2.setVisibility(View.VISIBLE);
			new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						HttpUtils.downloadURLToFile(msgDetail.getContentExt(), new File(FileUtils.getDrawableFileName(msgDetail.getId())));
						handler.post(new Runnable()
						{
							@Override
							public void run()
							{
								progressBar2.setVisibility(View.GONE);
								ChatActivityHelper.goToDoodle(ChatActivity.this, msgDetail);
							}
						});
					} catch (Exception e)
					{
						e.printStackTrace();
						LogUtils.debug("大图下载失败");
						handler.post(new Runnable()
						{
							@Override
							public void run()
							{
								progressBar2.setVisibility(View.GONE);
								ToastUtils.displayTextShort(ChatActivity.this, "下载图片失败，请稍后重试");
							}
						});
					}
				}
			}).start();
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Stops and resets the player at once, then posts the reset of the row's animation and a
		// list refresh.
		if (lastImageView != null && mediaPlayer.isPlaying())
		{
			mediaPlayer.stop();
			mediaPlayer.reset();
			handler.post(new Runnable()
			{
				@Override
				public void run()
				{
					final AnimationDrawable anim = (AnimationDrawable) lastImageView.getBackground();
					anim.stop();
					lastImageView.setBackgroundResource(lastVoiceIsOut ? R.drawable.chatto_voice_playing : R.drawable.chatfrom_voice_playing);
					msgListAdapter.notifyDataSetChanged();
				}
			});
		}
	}

	@Override
	protected void onUserLeaveHint()
	{
		// Stops playback when the user leaves the screen; launches that set NO_USER_ACTION skip
		// this hook.
		stopPlayVoice();
		super.onUserLeaveHint();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// 群的话-可能群成员有改变，就重新刷新一下
		if (toType == ToType.GROUP) {
			// In group mode the name map is rebuilt from the local store alone, without fetching
			// from the server, and the list is redrawn with it.
			final Set<String> accountIds = new HashSet<String>(msgGroupMemberDaoAdapter.getMemberAccountIds(toId));
			for (MsgDetail msgDetail : msgDetailList) {
				if (!msgDetail.isOut()) {
					accountIds.add(msgDetail.getFromAccountId());
				}
			}
			this.accountId2AccountUserMap = accountUserDaoAdapter.getAccountUserMap(accountIds.toArray(new String[accountIds.size()]));
			msgListAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onDestroy()
	{
		// newMessageReceiver was registered directly and the others through ReceiverUtils, so each
		// one is unregistered through the matching API.
		unregisterReceiver(newMessageReceiver);
		ReceiverUtils.unregisterReceiver(this, groupNameModifiedMessageReceiver);
		ReceiverUtils.unregisterReceiver(this, deleteFriendReceiver);
		ReceiverUtils.unregisterReceiver(this, imageDoodleReceiver);

		// After release the player can no longer be used, so this comes after everything that
		// might touch it.
		mediaPlayer.release();

		super.onDestroy();
	}
}
