package com.ew.sdk.ads.adapter;

import com.ew.sdk.ads.model.AdData;

/**
 * Re-runs loadAd(null) after reloadAd advanced layerIndex.
 */
class NextLayerReloadTask implements Runnable {
	final AdAdapter adapter;

	NextLayerReloadTask(AdAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void run() {
		adapter.loadAd((AdData) null);
	}
}
