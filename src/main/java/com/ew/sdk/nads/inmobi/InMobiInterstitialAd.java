/*
 * Adapts an InMobi interstitial to the VideoAdapter contract. load creates the InMobiInterstitial
 * once, from the slot id that InMobiUtil stored, and requests an ad. show displays it only after
 * InMobiAdListener has set ready. The listener shares this object's ready, loading, callback and
 * ad fields.
 */
package com.ew.sdk.nads.inmobi;

import android.text.TextUtils;

import com.ew.sdk.ads.model.AdBase;
import com.ew.sdk.nads.adapter.VideoAdapter;
import com.ew.sdk.plugin.PluginContext;
import com.inmobi.ads.InMobiInterstitial;
import com.inmobi.ads.listeners.InterstitialAdEventListener;

public class InMobiInterstitialAd extends VideoAdapter
{
    private InMobiInterstitial interstitialAd;
    private final String logTag = "InMoBiAdVideo";
    /**
     * Built during field initialization with this adapter as owner, so its events update this
     * instance.
     */
    private InterstitialAdEventListener listener = new InMobiAdListener(this);

    @Override
    public boolean isReady()
    {
        return this.ready;
    }

    @Override
    public void load()
    {
        try
        {
            if (this.interstitialAd == null && PluginContext.context != null)
            {
                String sid = InMobiUtil.videoSlot;
                if (TextUtils.isEmpty(sid))
                {
                    // An empty slot ends load with no callback, so onLoadStart is not sent.
                    return;
                }
                // A non-numeric slot throws NumberFormatException, which the catch below reports
                // through onError.
                long slotId = Long.parseLong(sid);
                this.interstitialAd = new InMobiInterstitial(PluginContext.context, slotId, this.listener);
            }
            // onLoadStart fires only when there is an interstitial to load.
            if (this.interstitialAd != null)
            {
                this.callback.onLoadStart(this.ad);
                this.loading = true;
                this.interstitialAd.load();
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            this.callback.onError(this.ad, "InMoBiAdVideo start load,error", ex);
        }
    }

    @Override
    public void show(String page)
    {
        try
        {
            if (this.ready && this.interstitialAd != null)
            {
                ((AdBase) this.ad).page = page;
                // Cleared before show, so a repeated call does nothing until the next successful
                // load.
                this.ready = false;
                this.interstitialAd.show();
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            this.callback.onError(this.ad, "InMoBiAdVideo show video error", ex);
        }
    }

    @Override
    public String getNetworkName()
    {
        return "inmobi";
    }
}
