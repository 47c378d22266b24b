/*
 * Shows a group's members as avatar-and-name cells read from a list of maps, and the last cell
 * opens the friend list with the group id. Each map's "userImage" holds either an Account, loaded
 * as a round photo, or an Integer drawable resource. Clicking any other cell looks up its account
 * through accountIds and userMap and opens that user's detail screen. notifyDataSetChanged(...)
 * replaces all three collections together.
 */
package com.selmelia.wpchat.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selmelia.wpchat.android.R;
import com.selmelia.wpchat.android.activity.address.FriendListActivity;
import com.selmelia.wpchat.android.activity.chat.UserDetailActivity;
import com.selmelia.wpchat.android.entity.Account;
import com.selmelia.wpchat.android.util.BitmapUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupMemberListAdapter extends BaseAdapter {

	private final Context context;
	private List<HashMap<String, Object>> userList;
	private Map<String, Account> userMap;
	/**
	 * Index-aligned with userList for every cell except the last: the account id for position i is
	 * accountIds.get(i).
	 */
	private List<String> accountIds;
	private final String toId;

	public GroupMemberListAdapter(Context context, List<HashMap<String, Object>> userList, Map<String, Account> userMap, List<String> accountIds,
			String toId) {
		super();
		this.context = context;
		this.userList = userList;
		this.userMap = userMap;
		this.accountIds = accountIds;
		this.toId = toId;
	}

	@Override
	public int getCount() {
		return userList.size();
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
	public View getView( int position, View convertView, ViewGroup parent) {
		
		View view = LayoutInflater.from(context).inflate(R.layout.user_item, null);
		ImageView userImage = (ImageView) view.findViewById(R.id.userImage);
		TextView userName = (TextView) view.findViewById(R.id.userName);

		HashMap<String, Object> map = userList.get(position);
		if (map.get("userImage") instanceof Account) {
			BitmapUtils.loadImg4RoundPhotoUrl(context, userImage, (Account) map.get("userImage"), false);
		} else {
			// Anything that is not an Account is cast to Integer, so the map must hold a drawable
			// resource id under this key.
			userImage.setBackgroundResource((Integer) map.get("userImage"));
		}
		userName.setText((String) map.get("userName"));
		final int pos = position;
		userImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent();
				// Compared against the list size at click time, not at bind time; with 5 cells,
				// only position 4 opens FriendListActivity with the group id.
				if (pos == userList.size() - 1) {
					intent.putExtra("groupId", toId);
					intent.setClass(context, FriendListActivity.class);
				} else {
					Bundle bundle = new Bundle();
					// The id passed on is the one stored on the mapped Account.
					bundle.putString("accountId", userMap.get(accountIds.get(pos)).getAccountId());
					intent.putExtras(bundle);
					intent.setClass(context, UserDetailActivity.class);
				}
				context.startActivity(intent);

			}
		});

		return view;
	}

	public void notifyDataSetChanged(List<HashMap<String, Object>> userList, Map<String, Account> userMap, List<String> accountIds) {
		this.userList = userList;
		this.userMap = userMap;
		this.accountIds = accountIds;
		super.notifyDataSetChanged();
	}
}
