/*
 * Adds an optional first menu entry and joins contact phone numbers into one comma-separated
 * string.
 */
package com.selmelia.wpchat.android.activity.frame.helper;

import android.annotation.TargetApi;

import com.selmelia.wpchat.android.activity.address.FriendRequestListActivity;
import com.selmelia.wpchat.android.content.address.helper.AddrEntity;
import com.selmelia.wpchat.android.entity.basemenu.ActivityMenuDto2;
import com.selmelia.wpchat.android.entity.basemenu.BaseMenuDto;
import com.selmelia.wpchat.android.interfaces.Callback;

import java.util.List;

@TargetApi(5)
public class FrameSubHelper3 {

	/**
	 * 尝试动态添加Menu
	 */
	public static void addExtraBaseMenu(List<BaseMenuDto> baseMenuDtoList, int unreadTxlNum, Callback callback, boolean isShowNewFri) {

		if (isShowNewFri) {
			ActivityMenuDto2 myFriend = new ActivityMenuDto2("我的新朋友", FriendRequestListActivity.class, null, 1);
			myFriend.setNum(unreadTxlNum);
			myFriend.setCallback(callback);
			baseMenuDtoList.add(0, myFriend);
		}
	}

	/**
	 * 将手机号拼凑起来
	 */
	public static String joinPhones(List<AddrEntity> aeList) {
		StringBuilder sb = new StringBuilder();
		for (AddrEntity ae : aeList) {
			sb.append(ae.getPhone() + ",");
		}
		String phones = sb.toString();
		// Drops the trailing comma, so phones "a" and "b" give "a,b"; with an empty list the
		// string is empty and substring(0, -1) throws.
		return phones.substring(0, phones.length() - 1);
	}
}
