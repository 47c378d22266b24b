/*
 * Returns region id "test3" directly and keeps BasicResourse's default app name.
 */
package com.selmelia.wpchat.android.localization.impl;

import com.selmelia.wpchat.android.localization.BasicResourse;

/**
 * 测试用
 *
 */
public class Test3 extends BasicResourse{

	@Override
	public String getRegionId() {
		return "test3";
	}
	
}
