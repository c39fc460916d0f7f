/*
 * Runnable posted by reloadAd to rerun loadAd(null) while a non-final layer is active.
 */
package com.ew.sdk.ads.adapter;

class NextLayerReloadTask implements Runnable {
	final AdAdapter adapter;

	NextLayerReloadTask(AdAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void run() {
		adapter.loadAd(null);
	}
}
