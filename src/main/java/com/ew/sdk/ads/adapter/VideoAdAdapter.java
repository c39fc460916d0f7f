/*
 * Video adapter base; AdAdapter tags these as video, and subclasses implement showVideo.
 */
package com.ew.sdk.ads.adapter;

public abstract class VideoAdAdapter extends AdAdapter {

    public abstract void showVideo(final String placementId);
}
