/*
 * Video adapter that loads and shows one Tapjoy placement, wiring TapjoyVideoPlacementListener for
 * content callbacks and TapjoyVideoEventListener for playback. load needs a connected SDK and
 * starts TapjoySdk.init otherwise. It parses the placement id from the ad id and hands off to
 * loadPlacement, which creates the placement once and requests content. The listeners drive the
 * inherited loading and ready flags that isReady checks.
 */
package com.ew.sdk.nads.tapjoy;

import android.text.TextUtils;

import com.ew.sdk.ads.model.AdBase;
import com.ew.sdk.nads.adapter.VideoAdapter;
import com.ew.sdk.plugin.AppContext2;
import com.ew.sdk.util.EwLog;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementVideoListener;
import com.tapjoy.Tapjoy;

public class TapjoyVideo extends VideoAdapter {


	private TJPlacement placement;

	private String placementId = "";

	public TapjoyVideo() {
		super();
	}

	@Override
	public void load() {

		if (!Tapjoy.isConnected()) {
			adManager.onError(ad, "TapjoySDK not init", null);
			TapjoySdk.init();
			loading = false;
			return;
		}

		adId = ((AdBase) ad).adId;
		if (!TextUtils.isEmpty(adId)) {
			// For an ad id "abc||xyz" the placement id is "xyz". A single-part id leaves
			// placementId unchanged, so the first load then uses an empty id.
			String[] arr = adId.split("\\|\\|");
			if (arr.length >= 2) {
				placementId = arr[1];
			}


			loadPlacement();
		} else {
			loading = false;
			adManager.onError(ad, "TapjoyVideo adData.adId is empty", null);
		}
	}

	private void loadPlacement() {
		try {
			Tapjoy.setActivity(AppContext2.activity);

			// Later loads reuse the existing placement and only request its content again.
			if (placement == null) {
				if (EwLog.isDebug()) {
					EwLog.debug("TapjoyVideo loadVideo - Tapjoy.getPlacement --" + placementId);
				}

				try {
					placement = Tapjoy.getPlacement(placementId,
									new TapjoyVideoPlacementListener(this));
				} catch (Exception e) {

					loading = false;
					adManager.onError(ad, "TapjoyVideo create Placement error!", e);
					return;
				}

				placement.setVideoListener(createVideoListener());
			}

			placement.requestContent();
			// Runs right after requestContent returns, before any listener callback has set ready.
			adManager.mutexShow(ad);
		} catch (Exception e) {
			loading = false;
			adManager.onError(ad, "TapjoyVideo load ad Error!", e);
		}
	}

	private TJPlacementVideoListener createVideoListener() {
		return new TapjoyVideoEventListener(this);
	}

	@Override
	public void show(String page) {
		try {
			if (placement != null) {
				((AdBase) ad).page = page;
				placement.showContent();
				if (EwLog.isDebug()) {
					EwLog.debug("TapjoyVideo show");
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
		// Both a created placement and a content-ready callback since the last show or dismiss are
		// required.
		return placement != null && ready;
	}

	@Override
	public String getName() {
		return "tapjoy";
	}

}
