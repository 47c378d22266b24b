/*
 * Hands out one shared instance whose stored context is replaced on every instance call, and
 * answers version and icon queries by passing that context to VersionUtils or the preference
 * store.
 */
package com.selmelia.wpchat.android.model;

import android.content.Context;

import com.selmelia.andframe.bigapple.utils.VersionUtils;
import com.selmelia.andframe.bigapple.utils.sharepreference.PreferenceModel;
import com.selmelia.andframe.bigapple.utils.sharepreference.helper.Types;

public class SystemConfigModel {
	private static final SystemConfigModel systemConfig = new SystemConfigModel();

	private SystemConfigModel() {}

	private Context context;

	public static SystemConfigModel instance(final Context context) {
		systemConfig.context = context;
		return systemConfig;
	}

	/**
	 * 业务上的--微信应用的版本号
	 */
	public int getVersionCode() {
		return VersionUtils.getVersionCode(context);
	}

	public int getApplicationIcon() {
		return VersionUtils.getApplicationIcon(context);
	}

	/**
	 * 业务上的--微信应用的版本名称
	 */
	public String getVersionName() {
		return VersionUtils.getVersionName(context);
	}

	public int getAddressVersion() {
		// Reads the "wpchat.secondaryVersionCode" system property as an integer, with 1 as the
		// default when it is not set, and unboxes the result.
		return (Integer) PreferenceModel.instance(context).getSystemProperties("wpchat.secondaryVersionCode", 1, Types.INTEGER);
	}
}
