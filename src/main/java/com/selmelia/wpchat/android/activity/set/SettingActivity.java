/*
 * A settings screen with three rows: the about page, the welcome screen and a manual update check.
 * The update row runs CheckUpdateTask. Its success callback compares the server's version code
 * with the one held by SystemConfigModel, then either starts ApkUpdater with a configured dialog
 * or shows an up-to-date toast. The fail callback shows the task's own message. systemConfig is
 * set in initWidgits and read in that callback.
 */
package com.selmelia.wpchat.android.activity.set;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.asynctask.callback.AsyncTaskFailCallback;
import com.selmelia.andframe.bigapple.asynctask.callback.AsyncTaskSuccessCallback;
import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.ToastUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.andframe.bigapple.utils.updater.ApkUpdateConfig;
import com.selmelia.andframe.bigapple.utils.updater.ApkUpdater;
import com.selmelia.wpchat.android.BaseTitleActivity;
import com.selmelia.wpchat.android.R;
import com.selmelia.wpchat.android.activity.AboutWpchatActivity;
import com.selmelia.wpchat.android.activity.welcome.WelcomeActivity;
import com.selmelia.wpchat.android.adapter.ProfileItemAdapter;
import com.selmelia.wpchat.android.asynctask.CheckUpdateTask;
import com.selmelia.wpchat.android.common.Constants;
import com.selmelia.wpchat.android.common.VersionConfig;
import com.selmelia.wpchat.android.model.SystemConfigModel;

public class SettingActivity extends BaseTitleActivity {
	@InjectView(R.id.listView1)
	private ListView listView1;
	private ProfileItemAdapter baseAdapter1;

	/**
	 * Must be assigned before any update check completes, because successCallback reads its
	 * version code.
	 */
	private SystemConfigModel systemConfig;

	@Override
	protected TitleBarWraper initTitle() {
		return new TitleBarWraper(getString(R.string.she_zhi),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		initWidgits();
	}

	private void initWidgits() {
		systemConfig = SystemConfigModel.instance(this);

		// getCount fixes the list at three rows, and setupViewItem handles only positions 0 to 2.
		// Adding a row means changing both together.
		baseAdapter1 = new ProfileItemAdapter(this) {
			@Override
			public int getCount() {
				return 3;
			}

			@Override
			public void setupViewItem(int position, ViewItem viewItem) {
				Button btn = viewItem.getBtn();
				TextView leftText = viewItem.getLeftText();
				// Every row makes its right text view visible, but no row sets that view's text
				// here.
				viewItem.getRightText().setVisibility(View.VISIBLE);
				switch (position) {
				case 0:
					leftText.setText(getString(R.string.guan_yu));
					btn.setOnClickListener(new View.OnClickListener() {
						public void onClick(View arg0) {
							Intent intent = new Intent();
							intent.setClass(SettingActivity.this,
									AboutWpchatActivity.class);
							startActivity(intent);
						}
					});
					break;
				case 1:
					leftText.setText(getString(R.string.huan_ying_y));
					btn.setOnClickListener(new View.OnClickListener() {
						public void onClick(View arg0) {
							Intent intent = new Intent();
							intent.setClass(SettingActivity.this,
									WelcomeActivity.class);
							startActivity(intent);
						}
					});
					break;
				case 2:
					leftText.setText(getString(R.string.xin_ban_bjc));

					btn.setOnClickListener(new View.OnClickListener() {
						public void onClick(View arg0) {
							checkUpdate();
						}
					});

					break;
				}
			}
		};
		listView1.setAdapter(baseAdapter1);
	}

	private void checkUpdate() {
		CheckUpdateTask checkUpdateTask = new CheckUpdateTask(
				SettingActivity.this, true);
		checkUpdateTask
				.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback<VersionConfig>() {

					@Override
					public void successCallback(
							Result<VersionConfig> result) {
						VersionConfig versionConfig = result.getValue();
						// Only a strictly greater remote code offers the update. An equal code,
						// for example 12 against 12, gives the up-to-date toast.
						if (versionConfig.getVersionCode() > systemConfig
								.getVersionCode()) {
							updateApplication(versionConfig);
						} else {
							ToastUtils.displayTextShort(SettingActivity.this, "已是最新版本");
						}
					}
				});
		checkUpdateTask
				.setAsyncTaskFailCallback(new AsyncTaskFailCallback<VersionConfig>() {
					@Override
					public void failCallback(Result<VersionConfig> result) {
						ToastUtils.displayTextShort(SettingActivity.this,
								result.getMessage());

					}
				});
		checkUpdateTask.execute();
	}

	private void updateApplication(VersionConfig versionConfig) {
		ApkUpdateConfig config = new ApkUpdateConfig();
		config.alertDialogTitle = "升级提示";
		// A forced update changes only the cancel button's label in this config, to "cancel and
		// exit" rather than "not now".
		if (versionConfig.isNeedForceUpdate()) {
			config.alertDialogCancelBtnText = "取消退出";
		} else {
			config.alertDialogCancelBtnText = "暂不升级";
		}
		// Without update text, the config's own default message is kept.
		if (!Validators.isEmpty(versionConfig.getUpdateText())) {
			config.alertDialogMessage = versionConfig.getUpdateText();
		}

		// Both dialog choices and the progress cancel return false. How that value is acted on is
		// decided inside ApkUpdater.
		config.setAlertDialogListener(new ApkUpdateConfig.AlertDialogListener() {
			@Override
			public boolean onChoiceOk() {
				return false;
			}

			@Override
			public boolean onChoiceCancel() {
				return false;
			}
		});
		config.setProgressListener(new ApkUpdateConfig.ProgressListener() {
			public boolean cancel(DialogInterface dialog) {
				return false;
			}
		});

		// The download always targets the same file name under Constants.UPDATE_APK_PATH, so every
		// update reuses one path.
		ApkUpdater.update(SettingActivity.this, versionConfig.getApkUrl(),
				Constants.UPDATE_APK_PATH + "wpchat-android.apk", null, config);
	}
}
