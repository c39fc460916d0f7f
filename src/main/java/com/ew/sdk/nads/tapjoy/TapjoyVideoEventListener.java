/*
 * Forwards a TapjoyVideo's playback events to its ad manager. Errors go to onError with the SDK
 * message, completion goes to onCacheFail, and video start is ignored.
 */
package com.ew.sdk.nads.tapjoy;

import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementVideoListener;

class TapjoyVideoEventListener implements TJPlacementVideoListener {

	final TapjoyVideo video;

	TapjoyVideoEventListener(TapjoyVideo video) {
		this.video = video;
	}

	@Override
	public void onVideoError(TJPlacement placement, String error) {
		video.adManager.onError(video.ad, error, null);
	}

	// show 成功, 播放完成回调
	@Override
	public void onVideoComplete(TJPlacement placement) {
		video.adManager.onCacheFail(video.ad);
	}

	@Override
	public void onVideoStart(TJPlacement placement) {

	}
}
