/*
 * Returns region id "test5" directly and keeps BasicResourse's default app name.
 */
package com.selmelia.wpchat.android.localization.impl;

import com.selmelia.wpchat.android.localization.BasicResourse;

/**
 * 测试用
 *
 */
public class Test5 extends BasicResourse{

	@Override
	public String getRegionId() {
		return "test5";
	}
	
}
