/*
 * Runnable posted by reloadAd in load mode 0 to retry the same id via loadAd(null).
 */
package com.ew.sdk.ads.adapter;

class TimeoutReloadTask implements Runnable {
	final AdAdapter adapter;

	TimeoutReloadTask(AdAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void run() {
		adapter.loadAd(null);
	}
}
