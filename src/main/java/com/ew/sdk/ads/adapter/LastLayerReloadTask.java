/*
 * Runnable posted by reloadAd to rerun loadAd(null) once the final layer is active.
 */
package com.ew.sdk.ads.adapter;

class LastLayerReloadTask implements Runnable {
	final AdAdapter adapter;

	LastLayerReloadTask(AdAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void run() {
		adapter.loadAd(null);
	}
}
