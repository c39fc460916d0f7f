/*
 * Turns Tapjoy placement callbacks into state changes on the owning TapjoyInterstitial and into
 * calls to its ad manager. A request failure, or any content-ready callback, ends loading. Only
 * content that reports isContentReady marks the adapter ready. Showing or dismissing clears ready
 * again, and a dismiss also asks the manager to start the adapter again.
 */
package com.ew.sdk.nads.tapjoy;

import com.ew.sdk.util.EwLog;
import com.tapjoy.TJActionRequest;
import com.tapjoy.TJError;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;

class TapjoyInterstitialPlacementListener implements TJPlacementListener {

	final TapjoyInterstitial interstitial;

	TapjoyInterstitialPlacementListener(TapjoyInterstitial interstitial) {
		this.interstitial = interstitial;
	}

	@Override
	public void onRequestSuccess(TJPlacement placement) {
		// Only logs here; loading stays true until onContentReady or onRequestFailure arrives.
		if (placement.isContentAvailable()) {
			// has ad
			if (EwLog.isDebug()) {
				EwLog.debug("TapjoyInterstitial has ad but not download finished!");
			}
		} else {
			// no ad
			if (EwLog.isDebug()) {
				EwLog.debug("TapjoyInterstitial has no ad!");
			}
		}
	}

	@Override
	public void onRequestFailure(TJPlacement placement, TJError error) {
		if (EwLog.isDebug()) {
			EwLog.debug("TapjoyInterstitial onRequestFailure!");
		}

		interstitial.loading = false;

		// A null error still reports a failure, using the generic message "error".
		if (error != null) {
			interstitial.adManager.onError(interstitial.ad,
							"error code =" + error.code + ",msg=" + error.message, null);
		} else {
			interstitial.adManager.onError(interstitial.ad, "error", null);
		}
	}

	// 得到广告内容
	@Override
	public void onContentReady(TJPlacement placement) {
		interstitial.loading = false;

		// loading was already cleared above, so content that is not ready leaves the adapter
		// neither loading nor ready.
		if (placement.isContentReady()) {
			interstitial.ready = true;
			if (EwLog.isDebug()) {
				EwLog.debug("TapjoyInterstitial ad download finished!!");
			}

			interstitial.adManager.mutexHide(interstitial.ad);
		} else {
			if (EwLog.isDebug()) {
				EwLog.debug("TapjoyInterstitial ad not download finished!!");
			}
		}
	}

	@Override
	public void onContentShow(TJPlacement placement) {
		interstitial.ready = false;
		interstitial.adManager.getAdKey(interstitial.ad);
	}

	@Override
	public void onContentDismiss(TJPlacement placement) {
		interstitial.ready = false;
		interstitial.adManager.startAdapter(interstitial.ad);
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
