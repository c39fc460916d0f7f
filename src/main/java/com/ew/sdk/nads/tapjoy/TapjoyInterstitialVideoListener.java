/*
 * Forwards an interstitial's Tapjoy video events to its ad manager. A video error goes to onError
 * with the SDK message, completion goes to onCacheFail, and video start is ignored.
 */
package com.ew.sdk.nads.tapjoy;

import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementVideoListener;

class TapjoyInterstitialVideoListener implements TJPlacementVideoListener {

	final TapjoyInterstitial interstitial;

	TapjoyInterstitialVideoListener(TapjoyInterstitial interstitial) {
		this.interstitial = interstitial;
	}

	@Override
	public void onVideoError(TJPlacement placement, String error) {
		interstitial.adManager.onError(interstitial.ad, error, null);
	}

	// show 成功, 播放完成回调
	@Override
	public void onVideoComplete(TJPlacement placement) {
		interstitial.adManager.onCacheFail(interstitial.ad);
	}

	@Override
	public void onVideoStart(TJPlacement placement) {

	}
}
