/*
 * Binds a list of conversation-summary items to rows, and wraps each row in a swipe container
 * whose hidden back panel starts deletion. getView fills three text lines and picks an icon and a
 * tap target by the item's type. It shows an unread badge when the count is positive and wires a
 * long press to a single-choice dialog. Tapping the back panel fires that same long press.
 * Confirming the dialog hands the item to the DelMsgListener supplied by the owner, and the owner
 * pushes a new list through notifyDataSetChanged(List).
 */
package com.selmelia.wpchat.android.adapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dazzle.bigappleui.view.SwipeView;
import com.selmelia.andframe.bigapple.utils.display.DisplayUtils;
import com.selmelia.wpchat.android.R;
import com.selmelia.wpchat.android.activity.InfoNewsListActivity;
import com.selmelia.wpchat.android.activity.address.FriendRequestListActivity;
import com.selmelia.wpchat.android.activity.chat.ChatActivity;
import com.selmelia.wpchat.android.entity.Account;
import com.selmelia.wpchat.android.entity.msglist.ChatHuiHuaItem;
import com.selmelia.wpchat.android.entity.msglist.MsgList;
import com.selmelia.wpchat.android.model.user.AccountModel;
import com.selmelia.wpchat.android.util.AlertDialogUtils;
import com.selmelia.wpchat.android.util.BitmapUtils;
import com.selmelia.wpchat.android.util.ImageUtils;
import com.selmelia.wpchat.android.util.TextViewHtmlUtil;

import java.util.List;

import net.quatenex.weixinserver.entity.ToType;

public class ChatHuiHuaAdapter extends BaseAdapter{
	private final Activity activity;
	private List<ChatHuiHuaItem> chatHuiHuaItemList;
	private final DelMsgListener delMsgListener;

	public ChatHuiHuaAdapter(Activity activity, List<ChatHuiHuaItem> chatHuiHuaItemList, DelMsgListener delMsgListener){
		super();
		this.activity = activity;
		this.chatHuiHuaItemList = chatHuiHuaItemList;
		this.delMsgListener = delMsgListener;
	}
	
	@Override
	public int getCount() {
		return chatHuiHuaItemList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call and convertView is ignored, so each row gets its
		// own SwipeView and listeners.
		View view = LayoutInflater.from(activity).inflate(R.layout.listview_weixin_item, null);
		Button btn = (Button) view.findViewById(R.id.btn);
		ImageView leftIcon = (ImageView) view.findViewById(R.id.leftIcon);
		TextView t1 = (TextView) view.findViewById(R.id.t1);
		TextView t2 = (TextView) view.findViewById(R.id.t2);
		TextView t3 = (TextView) view.findViewById(R.id.t3);
		
		String deleteTip = null;
		final ChatHuiHuaItem chatHuiHuaItem = chatHuiHuaItemList.get(position);
		t1.setText(chatHuiHuaItem.getT1());
		// Emoticon images inside the text are sized 25dp square; adding 0.5f before the int cast
		// rounds to nearest, e.g. at density 1.5 the 37.5px becomes 38.
		TextViewHtmlUtil.setTextByBqImg(activity, t2, chatHuiHuaItem.getT2(), (int) (DisplayUtils.getPxByDp(activity, 25) + 0.5f), (int) (DisplayUtils.getPxByDp(activity, 25)  + 0.5f));
		t3.setText(chatHuiHuaItem.getT3());

		// Wrapping happens before the switch so the click listeners can capture the swipe view and
		// check whether its back panel is open.
		final SwipeView swipeView = getSwipeView(view, btn);
		// Type 1 is one conversation opened in ChatActivity, 2 the news list and 3 the
		// friend-request list; for any other value no tap listener is set and the delete prompt
		// stays null.
		switch (chatHuiHuaItem.getType()) {
			case 1: {
				deleteTip = "删除对话";
				final MsgList msgList = chatHuiHuaItem.getMsgList();
				// A user chat loads the peer's round avatar from the locally looked-up account; a
				// group chat uses a fixed default icon.
				if (ToType.USER == ToType.valueOf(msgList.getToType())) {
					Account account = AccountModel.instance(activity).getAccountByAccountId(msgList.getToId());
					BitmapUtils.loadImg4RoundPhotoUrl(activity, leftIcon, account, false);
				} else if (ToType.GROUP == ToType.valueOf(msgList.getToType())) {
					leftIcon.setBackgroundResource(R.drawable.icon_defaultperson3);
				}
				btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A tap while the back panel is showing only slides it closed, so a swipe
						// followed by a tap does not also navigate.
						if (swipeView.isShowBehind()) {
							swipeView.showContent();
						} else {
							Intent intent = new Intent();
							intent.setClass(activity, ChatActivity.class);
							// FLAG_ACTIVITY_NO_USER_ACTION keeps this launch from counting as the
							// user leaving the current activity, so its onUserLeaveHint is not
							// called.
							intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
							intent.putExtra("toType", msgList.getToType());
							intent.putExtra("toId", msgList.getToId());
							activity.startActivity(intent);
						}
					}
				});
				break;
			}
			case 2:
				deleteTip = "删除所有新闻资讯";
				leftIcon.setBackgroundResource(R.drawable.infonews_icon);
				btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (swipeView.isShowBehind()) {
							swipeView.showContent();
						} else {
							Intent intent = new Intent();
							intent.setClass(activity, InfoNewsListActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
							activity.startActivity(intent);
						}
					}
				});
				break;
			case 3:
				deleteTip = "删除所有好友请求";
				leftIcon.setBackgroundResource(R.drawable.list_item_add_friend);
				btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (swipeView.isShowBehind()) {
							swipeView.showContent();
						} else {
							Intent intent = new Intent();
							intent.setClass(activity, FriendRequestListActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
							activity.startActivity(intent);
						}
					}
				});
				break;
		}
		int unreadNum = chatHuiHuaItem.getUnreadNum();
		// The badge is made visible and given a drawn count bitmap only when the unread count is
		// above zero; a zero count leaves the badge as the layout defines it.
		if (chatHuiHuaItem.getUnreadNum() > 0) {
			ImageView unreadNumImageView = (ImageView) view.findViewById(R.id.unreadNum);
			unreadNumImageView.setVisibility(View.VISIBLE);
			unreadNumImageView.setImageBitmap(ImageUtils.getUnreadBitmap(activity.getResources(), unreadNum));
		}

		final String deleteTipF = deleteTip;
		btn.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				AlertDialogUtils.showSingleItem(activity, deleteTipF, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(delMsgListener != null){
							delMsgListener.deleteMsg(chatHuiHuaItem);
						}
					}
				});
				// Returning true consumes the long press, so no ordinary click fires after the
				// dialog opens.
				return true;
			}
		});

		return swipeView;
	}

	/**
	 * Swaps in the new list before notifying so that the redraw's getCount and getView read it.
	 */
	public void notifyDataSetChanged(List<ChatHuiHuaItem> chatHuiHuaItemList) {
		this.chatHuiHuaItemList = chatHuiHuaItemList;
		super.notifyDataSetChanged();
	}
	
	/**
	 * Builds the swipe container around a row, with the content in front and the delete layout
	 * behind at a fixed dimension width.
	 */
	private SwipeView getSwipeView(View content, final Button btn){		
		final SwipeView swipeView = new SwipeView(activity);
		View behind = LayoutInflater.from(activity).inflate(R.layout.listview_behind_del, null);
		swipeView.addContentAndBehind(content, behind);		
		swipeView.setBehindWidthRes(R.dimen.behind_eidth);		
		behind.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Routes the back-panel tap into the row button's long-press handler, so both
				// paths show the same delete dialog.
				btn.performLongClick();
			}
		});
		return swipeView;
	}
	
	/**
	 * Implemented by the owner to remove an item; it is called only after the user picks the
	 * dialog option, and it is skipped when no listener was given.
	 */
	public interface DelMsgListener{
		void deleteMsg(ChatHuiHuaItem chatHuiHuaItem);
	}

}
