/*
 * Interstitial adapter that loads and shows one Tapjoy placement. load first checks that the SDK
 * is connected, then takes the placement id from the ad id. loadPlacement creates the placement
 * once, attaches both listeners and requests content. The listeners set the inherited loading and
 * ready flags that isReady reads, so show only acts once a placement exists.
 */
package com.ew.sdk.nads.tapjoy;

import android.text.TextUtils;

import com.ew.sdk.ads.model.AdBase;
import com.ew.sdk.nads.adapter.InterstitialAdapter;
import com.ew.sdk.plugin.AppContext2;
import com.ew.sdk.util.EwLog;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementVideoListener;
import com.tapjoy.Tapjoy;

public class TapjoyInterstitial extends InterstitialAdapter {

	private TJPlacement placement;

	private String placementId = "";

	public TapjoyInterstitial() {
		super();
	}

	@Override
	public void load() {
		if (!Tapjoy.isConnected()) {
			// This attempt fails at once; init only starts a connect that later loads can use.
			adManager.onError(ad, "TapjoySDK not init", null);
			TapjoySdk.init();
			loading = false;
			return;
		}

		adId = ((AdBase) ad).adId;
		if (!TextUtils.isEmpty(adId)) {
			// The ad id is split on a literal "||", so "abc||xyz" gives the placement id "xyz".
			// With fewer than two parts, placementId keeps its previous value, which starts empty.
			String[] arr = adId.split("\\|\\|");
			if (arr.length >= 2) {
				placementId = arr[1];
			}
			loadPlacement();
		} else {
			loading = false;
			adManager.onError(ad, "TapjoyInterstitial adData.adId is empty", null);
		}
	}

	private void loadPlacement() {
		try {
			Tapjoy.setActivity(AppContext2.activity);

			// The placement is created once and then reused, so a placementId that changes
			// afterwards is not applied; later loads only call requestContent again.
			if (placement == null) {
				if (EwLog.isDebug()) {
					EwLog.debug("TapjoyInterstitial getPlacement --" + placementId);
				}

				try {
					placement = Tapjoy.getPlacement(placementId,
									new TapjoyInterstitialPlacementListener(this));
				} catch (Exception e) {
					loading = false;
					adManager.onError(ad, "TapjoyInterstitial create Placement error!", e);
					return;
				}

				placement.setVideoListener(createVideoListener());
			}
			placement.requestContent();
			adManager.mutexShow(ad);
		} catch (Exception e) {
			loading = false;
			adManager.onError(ad, "TapjoyInterstitial load ad Error!", e);
		}
	}

	private TJPlacementVideoListener createVideoListener() {
		return new TapjoyInterstitialVideoListener(this);
	}

	@Override
	public void show(String page) {
		try {
			if (placement != null) {
				((AdBase) ad).page = page;
				placement.showContent();
				if (EwLog.isDebug()) {
					EwLog.debug("TapjoyInterstitial show");
				}
			}
		} catch (Exception e) {
			adManager.onError(ad, "show error!", e);
		}
	}

	@Override
	public void onStart() {
		try {
			// Forwards the activity lifecycle to Tapjoy; any failure is only logged.
			Tapjoy.onActivityStart(AppContext2.activity);
		} catch (Exception e) {
			EwLog.logError(e);
		}
	}

	@Override
	public void onStop() {
		try {
			Tapjoy.onActivityStop(AppContext2.activity);
		} catch (Exception e) {
			EwLog.logError(e);
		}
	}

	@Override
	public boolean isReady() {
		// ready is set by the placement listener when content is ready, and cleared again on show
		// or dismiss.
		return placement != null && ready;
	}

	@Override
	public String getName() {
		return "tapjoy";
	}
}
