/*
 * Maps Tapjoy placement callbacks onto the owning TapjoyVideo's loading and ready flags and its ad
 * manager. A request failure, or any content-ready callback, ends loading. Only ready content
 * marks the video ready. Showing or dismissing clears ready, and a dismiss also restarts the
 * adapter.
 */
package com.ew.sdk.nads.tapjoy;

import com.ew.sdk.util.EwLog;
import com.tapjoy.TJActionRequest;
import com.tapjoy.TJError;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;

class TapjoyVideoPlacementListener implements TJPlacementListener {

	final TapjoyVideo video;

	TapjoyVideoPlacementListener(TapjoyVideo video) {
		this.video = video;
	}

	@Override
	public void onRequestSuccess(TJPlacement placement) {
		// Only logs; a successful request does not change any flag.
		if (placement.isContentAvailable()) {
			// has ad
			if (EwLog.isDebug()) {
				EwLog.debug("TapjoyVideo has ad but not download finished!");
			}
		} else {
			// no ad
			if (EwLog.isDebug()) {
				EwLog.debug("TapjoyVideo has no ad!");
			}
		}
	}

	@Override
	public void onRequestFailure(TJPlacement placement, TJError error) {
		if (EwLog.isDebug()) {
			EwLog.debug("TapjoyVideo onRequestFailure!");
		}

		video.loading = false;

		// A missing error object is still reported, with the plain message "error".
		if (error != null) {
			video.adManager.onError(video.ad,
							"error code =" + error.code + ",msg=" + error.message, null);
		} else {
			video.adManager.onError(video.ad, "error", null);
		}
	}

	// 得到广告内容
	@Override
	public void onContentReady(TJPlacement placement) {
		video.loading = false;

		// loading is already false here, so not-ready content leaves the video neither loading nor
		// ready.
		if (placement.isContentReady()) {
			video.ready = true;
			if (EwLog.isDebug()) {
				EwLog.debug("TapjoyVideo ad download finished!!");
			}

			video.adManager.mutexHide(video.ad);
		} else {
			if (EwLog.isDebug()) {
				EwLog.debug("TapjoyVideo ad not download finished!!");
			}
		}
	}

	@Override
	public void onContentShow(TJPlacement placement) {
		video.ready = false;
		video.adManager.getAdKey(video.ad);
	}

	@Override
	public void onContentDismiss(TJPlacement placement) {
		video.ready = false;

		// onAdClosed is reported only when the inherited rewarded flag is set; startAdapter runs
		// on every dismiss.
		if (video.rewarded) {
			video.adManager.onAdClosed(video.ad);
		}

		video.adManager.startAdapter(video.ad);
	}

	@Override
	public void onPurchaseRequest(TJPlacement placement,
								  TJActionRequest actionRequest,
								  String productId) {

	}

	@Override
	public void onRewardRequest(TJPlacement placement,
								TJActionRequest actionRequest,
								String itemId,
								int quantity) {

	}
}
