/*
 * Holds the logged-in user and the order agency list in static volatile fields shared by every
 * subclass. Static setters fill them, and the getters load them from ApplicationConfigHelper
 * through the host activity when they are unset. startActivity goes through the host activity.
 */
package com.selmelia.wpchat.android.activity.frame.fragment;

import android.content.Intent;

import com.selmelia.wpchat.android.activity.frame.mcall.CallFragment;
import com.selmelia.wpchat.android.entity.LoginedUser;
import com.selmelia.wpchat.android.entity.dy.Agency;
import com.selmelia.wpchat.android.helper.ApplicationConfigHelper;

import java.util.List;

public class BaseFragment extends CallFragment {
	private static volatile LoginedUser loginedUser;
	private static volatile List<Agency> orderAgencyList;
	
	public static void setLoginedUser(LoginedUser loginedUser) {
		BaseFragment.loginedUser = loginedUser;
	}
	
	/**
	 * Reloads the stored user when nothing is cached or the cached unit id is the empty string;
	 * otherwise it returns the cached user unchanged.
	 */
	protected LoginedUser getLoginedUser() {
		if (loginedUser == null) {
			loginedUser = ApplicationConfigHelper.getLastLoginedUserInfo(getActivity());
		} else if("".equals(loginedUser.getUnitId())) {
			loginedUser = ApplicationConfigHelper.getLastLoginedUserInfo(getActivity());
		}
		
		return loginedUser;
	}
	
	/**
	 * Loads only while the field is null, so a null result from the helper means the next call
	 * tries again.
	 */
	protected List<Agency> getOrderAgencyList(){
		if (null == orderAgencyList) {
			orderAgencyList = ApplicationConfigHelper.getLastLoginedUserOrderAgencyList(getActivity());
		}
		return orderAgencyList;
	}
	
	public static void setOrderAgencyList(List<Agency> orderAgencyList) {
		BaseFragment.orderAgencyList = orderAgencyList;
	}
	
	/**
	 * Sends the intent through the host activity, so the fragment must be attached when this is
	 * called.
	 */
	@Override
	public void startActivity(Intent intent) {
		getActivity().startActivity(intent);
	}
	
}
