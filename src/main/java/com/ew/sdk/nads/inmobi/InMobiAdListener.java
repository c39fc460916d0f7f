/*
 * Translates InMobi interstitial SDK events into flag changes on the owning InMobiInterstitialAd
 * and calls to its callback. A successful load sets ready and clears loading, while load failure,
 * display failure, dismissal and leaving the app clear both flags. Load results, display, click
 * and dismissal are forwarded to the callback. Receive, will-display, reward and payload events
 * only log when debug logging is on. The ready flag set here is the one that
 * InMobiInterstitialAd.isReady returns and show checks, so this listener decides when that adapter
 * can show.
 */
package com.ew.sdk.nads.inmobi;

import com.ew.sdk.log.EwLog;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiInterstitial;
import com.inmobi.ads.listeners.InterstitialAdEventListener;

import java.util.Map;

class InMobiAdListener extends InterstitialAdEventListener
{
    /**
     * Package-visible adapter whose ready, loading, callback and ad fields the handlers read or
     * write; it is set once in the constructor.
     */
    final InMobiInterstitialAd owner;

    InMobiAdListener(InMobiInterstitialAd owner)
    {
        this.owner = owner;
    }


    @Override
    public void onAdLoadSucceeded(InMobiInterstitial inMobiInterstitial)
    {
        if (EwLog.isDebugEnabled())
        {
            EwLog.debug("InMoBiAdVideo onAdLoadSucceeded");
        }
        // Flags are updated before onLoaded, so a callback that calls isReady already sees true.
        owner.ready = true;
        owner.loading = false;
        owner.callback.onLoaded(owner.ad);
    }

    @Override
    public void onAdLoadFailed(InMobiInterstitial inMobiInterstitial, InMobiAdRequestStatus inMobiAdRequestStatus)
    {
        owner.ready = false;
        owner.loading = false;
        // The description is used only in the debug log below; the callback gets no error text.
        String error = InMobiUtil.describeStatus(inMobiAdRequestStatus);
        owner.callback.onLoadFailed(owner.ad);
        if (EwLog.isDebugEnabled())
        {
            EwLog.debug("InMoBiAdVideo onAdLoadFailed,error:" + error);
        }
    }

    @Override
    public void onAdReceived(InMobiInterstitial inMobiInterstitial)
    {
        // Only loading is cleared here; ready stays as it was until onAdLoadSucceeded sets it.
        owner.loading = false;
        if (EwLog.isDebugEnabled())
        {
            EwLog.debug("InMoBiAdVideo onAdReceived");
        }
    }

    @Override
    public void onAdClicked(InMobiInterstitial inMobiInterstitial, Map<Object, Object> map)
    {
        owner.callback.onClicked(owner.ad);

    }

    @Override
    public void onAdWillDisplay(InMobiInterstitial inMobiInterstitial)
    {
        if (EwLog.isDebugEnabled())
        {
            EwLog.debug("InMoBiAdVideo onAdWillDisplay");
        }
    }

    @Override
    public void onAdDisplayed(InMobiInterstitial inMobiInterstitial)
    {
        if (EwLog.isDebugEnabled())
        {
            EwLog.debug("InMoBiAdVideo onAdDisplayed");
        }
        owner.callback.onShown(owner.ad);
    }

    @Override
    public void onAdDisplayFailed(InMobiInterstitial inMobiInterstitial)
    {
        if (EwLog.isDebugEnabled())
        {
            EwLog.debug("InMoBiAdVideo onAdDisplayFailed");
        }
        owner.loading = false;
        owner.ready = false;
        // Both flags are cleared, so show does nothing until a later load succeeds and sets ready
        // again.
        owner.callback.onError(owner.ad, "InMoBiAdVideo,error:  on Ad  Show Failed!", null);
    }

    @Override
    public void onAdDismissed(InMobiInterstitial inMobiInterstitial)
    {
        if (EwLog.isDebugEnabled())
        {
            EwLog.debug("InMoBiAdVideo onAdDismissed");
        }
        owner.loading = false;
        owner.ready = false;
        // onDismissed is reported before onClosed, both for the same ad.
        owner.callback.onDismissed(owner.ad);
        owner.callback.onClosed(owner.ad);
    }

    @Override
    public void onUserLeftApplication(InMobiInterstitial inMobiInterstitial)
    {
        if (EwLog.isDebugEnabled())
        {
            EwLog.debug("InMoBiAdVideo onUserLeftApplication");
        }
        // Leaving the app clears both flags but sends no callback.
        owner.loading = false;
        owner.ready = false;
    }

    @Override
    public void onRewardsUnlocked(InMobiInterstitial inMobiInterstitial, Map<Object, Object> map)
    {
        if (EwLog.isDebugEnabled())
        {
            EwLog.debug("InMoBiAdVideo onRewardsUnlocked");
        }
    }

    @Override
    public void onRequestPayloadCreated(byte[] bytes)
    {
        if (EwLog.isDebugEnabled())
        {
            EwLog.debug("InMoBiAdVideo onRequestPayloadCreated");
        }
    }

    @Override
    public void onRequestPayloadCreationFailed(InMobiAdRequestStatus inMobiAdRequestStatus)
    {
        if (EwLog.isDebugEnabled())
        {
            EwLog.debug("InMoBiAdVideo onRequestPayloadCreationFailed");
        }
    }
}
