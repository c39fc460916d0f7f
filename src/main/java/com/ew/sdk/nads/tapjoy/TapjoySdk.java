/*
 * Starts the Tapjoy SDK and re-requests tapjoy ads once it connects. init sets the consent and
 * GDPR flags, then connects with the configured app key. The static initializing flag stops repeat
 * calls. It is cleared only on a missing key, an exception, or a connect failure reported by
 * TapjoyConnectListener, whose success path calls recacheTapjoyAds.
 */
package com.ew.sdk.nads.tapjoy;

import android.text.TextUtils;

import com.ew.sdk.nads.AdManager;
import com.ew.sdk.nads.manager.AdConfig2;
import com.ew.sdk.nads.data.PriorityAd;
import com.ew.sdk.plugin.AppContext2;
import com.ew.sdk.plugin.PluginConfig;
import com.ew.sdk.util.EwLog;
import com.tapjoy.Tapjoy;

import java.util.ArrayList;
import java.util.Hashtable;

public class TapjoySdk {

	protected static boolean initializing;

	public static void init() {

		if (initializing) {
			return;
		}
		initializing = true;

		boolean subjectToGDPR;
		String tjConsent;

		// Both values follow one condition: only when consent is given and GDPR applies does
		// Tapjoy get subjectToGDPR true and consent "1". Every other combination sends false and
		// "0".
		if (PluginConfig.gdprConsent && PluginConfig.gdprApplies) {
			subjectToGDPR = true;
			tjConsent = "1"; // true
		} else {
			subjectToGDPR = false;
			tjConsent = "0"; // false
		}


		try {
			Tapjoy.setUserConsent(tjConsent);
			Tapjoy.subjectToGDPR(subjectToGDPR);


			if (TextUtils.isEmpty(AdConfig2.getInstance().tapjoyAppKey)) {
				if (EwLog.isDebug()) {
					EwLog.debug("NGAds_TapjoySDK tapjoyAppKey is null!");
				}

				initializing = false;
				return;
			}

			// initializing is left true on this path, so later init calls return at the guard.
			if (Tapjoy.isConnected() == true) {
				return;
			}


			Hashtable<String, String> connectFlags = new Hashtable<String, String>();
			if (EwLog.isDebug()) {
				connectFlags.put("TJC_OPTION_ENABLE_LOGGING", "true");
			} else {
				connectFlags.put("TJC_OPTION_ENABLE_LOGGING", "false");
			}

			Tapjoy.connect(AppContext2.activity,
							AdConfig2.getInstance().tapjoyAppKey,
							connectFlags,
							new TapjoyConnectListener() );
		} catch (Exception e) {
			EwLog.logError(e);
			initializing = false;
		}
	}


	// 每个广告位中第一个已有适配器的 tapjoy 广告重新发起缓存请求
	static void recacheTapjoyAds() {
		if (AdConfig2.getInstance().priorityAds == null) {
			return;
		}

		int positionSize = AdConfig2.getInstance().priorityAds.size();
		if (positionSize <= 0) {
			return;
		}

		// Positions are read by index with valueAt. In each position, only the first tapjoy entry
		// that already has a cached adapter triggers a cache request, and then the inner loop
		// breaks.
		for (int i = 0; i < positionSize; i++) {

			ArrayList<PriorityAd> positionAds = AdConfig2.getInstance().priorityAds.valueAt(i);
			if (positionAds == null) {
				continue;
			}

			int positionAdsSize = positionAds.size();
			if (positionAdsSize <= 0) {

				continue;
			}


			for (int j = 0; j < positionAdsSize; j++) {
				PriorityAd priorityAd = positionAds.get(j);

				if ("tapjoy".equals(priorityAd.name)
								&& AdManager.getInstance().getCachedAdapter(priorityAd) != null) {
					AdManager.getInstance()
									.postCacheRequest(priorityAd.type, "tapjoy");
					break;
				}
			}
		}
	}
}
