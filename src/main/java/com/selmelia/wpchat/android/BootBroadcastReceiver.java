/*
 * Broadcast receiver whose onReceive returns at once without reading the context or intent.
 */
package com.selmelia.wpchat.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootBroadcastReceiver extends BroadcastReceiver {

	
	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
