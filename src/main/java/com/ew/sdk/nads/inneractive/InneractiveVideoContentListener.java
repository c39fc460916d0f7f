/*
 * Receives progress, completion and player error events from the interstitial's video content
 * controller and ignores all of them, with no flag change or callback.
 */
package com.ew.sdk.nads.inneractive;

import com.fyber.inneractive.sdk.external.VideoContentListener;

class InneractiveVideoContentListener implements VideoContentListener
{
    final InneractiveInterstitialAd owner;

    InneractiveVideoContentListener(InneractiveInterstitialAd interstitialAd)
    {
        owner = interstitialAd;
    }

    @Override
    public void onProgress(int totalDurationInMsec, int positionInMsec)
    {

    }

    @Override
    public void onCompleted()
    {
        //视频播放完毕
    }

    @Override
    public void onPlayerError()
    {

    }
}
