/*
 * Runnable that checkVersion posts to AppContext2.handler; it shows a long toast naming the SDK
 * tag and the version expected.
 */
package com.ew.sdk.ads.adapter;

import android.content.Context;
import android.widget.Toast;

import com.ew.sdk.plugin.AppContext;

final class VersionErrorToast implements Runnable {
	final String sdkName;
	final String correctVersion;

	VersionErrorToast(String sdkName, String correctVersion) {
		this.sdkName = sdkName;
		this.correctVersion = correctVersion;
	}

	@Override
	public void run() {
		// The application context is used, so the toast is not tied to any activity.
		Context context = AppContext.context.getApplicationContext();
		String msg = sdkName + " Ad SDK Version Error! You should use!" + correctVersion;
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}
}
