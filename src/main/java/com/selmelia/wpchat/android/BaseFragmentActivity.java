/*
 * Counterpart of BaseActivity for fragment screens built on CallFragmentActivity, with the same
 * ActivityManager registration, Umeng analytics hooks, slide animations and routing of the back
 * key to onBackPress. It keeps its own static logged-in user cache, separate from BaseActivity's,
 * so setLoginedUser must be called on each class for both to see a new user. It owns the
 * runInBackground flag that both base classes write.
 */
package com.selmelia.wpchat.android;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.umeng.analytics.MobclickAgent;
import com.selmelia.wpchat.android.activity.frame.mcall.CallFragmentActivity;
import com.selmelia.wpchat.android.entity.LoginedUser;
import com.selmelia.wpchat.android.helper.ApplicationConfigHelper;
import com.selmelia.wpchat.android.model.ActivityManager;

public class BaseFragmentActivity extends CallFragmentActivity {
	
	public static final String TAG = "wpchat";
	public static NotificationManager notificationManager;
	
	private volatile static LoginedUser loginedUser;        // 登录用户信息,所有activities可使用
	/**
	 * Set true in onUserLeaveHint and false in onResume by screens of either base class; volatile,
	 * so a write is seen at once by other threads.
	 */
	public static volatile boolean runInBackground = false;// 运行在后台的标识，如果在后台为true，onResume时设置为false
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 记录打开的acitity
		ActivityManager.addActivity(this);
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		runInBackground = false;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
		runInBackground = true;
	}
	
	public static void setLoginedUser(LoginedUser loginedUser) {
		BaseFragmentActivity.loginedUser = loginedUser;
	}

	/**
	 * loginedUser为null或单位id为空时，从本地存储读取最后登录的用户
	 */
	protected LoginedUser getLoginedUser() {
		// Falls back to the last stored login when nothing is cached or the unit id is exactly "";
		// this cache is independent of BaseActivity's.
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
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean flag = false;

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
	
	@Override
	protected void onDestroy() {
		// 去除记录
		ActivityManager.finishActivity(this);
		super.onDestroy();
	}
	
	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}
	
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(0, R.anim.push_right_out);
	}
	
}
