/*
 * Common base for the app's plain activities: it records each instance with ActivityManager on
 * create and removes it on destroy, adds slide animations to launches and finishes, and reports
 * resume and pause to the Umeng analytics agent. The logged-in user and the organisation list are
 * cached in static fields shared by every subclass, and are loaded lazily from
 * ApplicationConfigHelper storage when absent. Back presses go to onBackPress so subclasses can
 * replace the closing step. The runInBackground flag it writes belongs to BaseFragmentActivity, so
 * both base classes share one foreground state.
 */
package com.selmelia.wpchat.android;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.umeng.analytics.MobclickAgent;
import com.selmelia.andframe.bigapple.ioc.app.AnActivity;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.wpchat.android.activity.frame.FrameActivity;
import com.selmelia.wpchat.android.entity.LoginedUser;
import com.selmelia.wpchat.android.entity.dy.Agency;
import com.selmelia.wpchat.android.helper.ApplicationConfigHelper;
import com.selmelia.wpchat.android.model.ActivityManager;

import java.util.List;

public class BaseActivity extends AnActivity{
	
	public static final String TAG = "wpchat";
	/**
	 * Static and reassigned by every onCreate, so it holds the manager fetched by the most
	 * recently created activity.
	 */
	public static NotificationManager notificationManager;

	private volatile static LoginedUser loginedUser; // 登录用户信息,所有activities可使用

	private volatile static List<Agency> orderAgencyList; // 组织架构信息,所有activities可使用

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// 记录打开的acitity
		ActivityManager.addActivity(this);
		
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Clears the flag shared with BaseFragmentActivity, which onUserLeaveHint sets when the
		// user leaves for another app.
		BaseFragmentActivity.runInBackground = false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
		BaseFragmentActivity.runInBackground = true;
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(0, R.anim.push_right_out);
	}

	@Override
	protected void onDestroy() {
		// 去除记录
		ActivityManager.finishActivity(this);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean flag = false;

		// Only the back key is consumed: returning true stops the default back handling, and every
		// other key returns false without calling super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			flag = true;
			Log.i(TAG, "返回键按下");
			onBackPress();
		}

		return flag;
	}

	/**
	 * 返回键按下时调用，若要在返回键按下处理其它业务可以重写此方法
	 */
	public void onBackPress() {
		ActivityManager.finishActivity(this);
	}

	public static void setLoginedUser(LoginedUser loginedUser) {
		BaseActivity.loginedUser = loginedUser;
	}

	/**
	 * loginedUser为null或单位id为空时，从本地存储读取最后登录的用户
	 */
	protected LoginedUser getLoginedUser() {
		// Reloads when nothing is cached or the cached user's unit id is exactly ""; a null unit
		// id does not equal "" and keeps the cached user. E.g. a cached user with unit id "" is
		// replaced by the stored last login.
		if (loginedUser == null)
			loginedUser = ApplicationConfigHelper
					.getLastLoginedUserInfo(this);
		else {
			if ("".equals(loginedUser.getUnitId())) {
				loginedUser = ApplicationConfigHelper
						.getLastLoginedUserInfo(this);
			}
		}

		return loginedUser;
	}
	
	/**
	 * 给FrameActivity使用
	 * @param context
	 * @return
	 */
	public static LoginedUser getLoginedUser4Frame(Context context) {
		// Same lookup as getLoginedUser, but static and taking a Context, so callers that are not
		// BaseActivity instances can use it.
		if (loginedUser == null)
			loginedUser = ApplicationConfigHelper
					.getLastLoginedUserInfo(context);
		else {
			if ("".equals(loginedUser.getUnitId())) {
				loginedUser = ApplicationConfigHelper
						.getLastLoginedUserInfo(context);
			}
		}

		return loginedUser;
	}

	protected List<Agency> getOrderAgencyList() {
		// An empty list triggers a reload just as null does, so an organisation list with no
		// entries is read from storage again on every call.
		if (Validators.isEmpty(orderAgencyList))
			orderAgencyList = ApplicationConfigHelper
					.getLastLoginedUserOrderAgencyList(this);

		return orderAgencyList;
	}

	public static void setOrderAgencyList(List<Agency> orderAgencyList) {
		BaseActivity.orderAgencyList = orderAgencyList;
	}
	
	public void finishThisAndGotoFrame(int tab){
		// gotoTab is set before closing, so the frame screen that comes back to the front can read
		// which tab to show.
		FrameActivity.gotoTab = tab;
		ActivityManager.finishActivity(this);
	}
	
	public void finishAllAndGotoFrame(int tab){
		FrameActivity.gotoTab = tab;
		ActivityManager.finishAllActivitiesNotFrameActivity();
	}

}
