/*
 * Receives the result of the Tapjoy connect started by TapjoySdk.init. On success it asks
 * TapjoySdk to re-request cached tapjoy ads. On failure it clears the initializing flag so init
 * can run again.
 */
package com.ew.sdk.nads.tapjoy;

import com.ew.sdk.util.EwLog;
import com.tapjoy.TJConnectListener;

/**
 * tapjoy sdk 初始化回调
 */
final class TapjoyConnectListener implements TJConnectListener {


	@Override
	public void onConnectSuccess() {
		if (EwLog.isDebug()) {
			EwLog.debug("NGAds_TapjoySDK onConnectSuccess --");
		}
		TapjoySdk.recacheTapjoyAds();
	}

	@Override
	public void onConnectFailure() {
		if (EwLog.isDebug()) {
			EwLog.debug("NGAds_TapjoySDK onConnectFailure --");
		}

		TapjoySdk.initializing = false;
	}

}
