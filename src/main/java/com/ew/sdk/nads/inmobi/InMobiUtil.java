/*
 * Holds InMobi settings shared by the InMobi adapters. recordAd parses an ad id of the form
 * appId_slotId and stores the slot part in the static field that matches the ad's type. initSdk
 * starts the InMobi SDK once, with a GDPR consent object. InMobiInterstitialAd reads videoSlot, so
 * recordAd must have run for a video ad before that adapter's load can create an interstitial.
 */
package com.ew.sdk.nads.inmobi;

import android.text.TextUtils;

import com.ew.sdk.log.EwLog;
import com.ew.sdk.nads.data.PriorityAd;
import com.ew.sdk.nads.manager.AdConfig;
import com.ew.sdk.plugin.GeneralConfig;
import com.ew.sdk.plugin.PluginContext;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.sdk.InMobiSdk;

import org.json.JSONException;
import org.json.JSONObject;

public class InMobiUtil
{
    /**
     * Slot fields start empty and are overwritten by each recorded ad of the matching type, so the
     * last one recorded wins.
     */
    public static String videoSlot = "";
    public static String nativeSlot = "";
    public static String bannerSlot = "";
    public static String interstitialSlot = "";
    private static String appId;
    public static boolean sdkInitialized;

    public static void initSdk()
    {
        try
        {
            // Repeated calls do nothing once init has been called with a non-empty app id.
            if (sdkInitialized)
            {
                return;
            }

            String gdpr = "0";
            boolean consentAvailable = false;
            // Consent is reported as given only when GDPR is enabled and consent is available;
            // otherwise gdpr is "0" and availability is false.
            if (GeneralConfig.gdprEnabled && GeneralConfig.consentAvailable)
            {
                gdpr = "1";
                consentAvailable = true;
            }

            JSONObject consentObject = new JSONObject();
            consentObject.put("gdpr", gdpr);
            consentObject.put("gdpr_consent_available", consentAvailable);
            InMobiSdk.setLogLevel(InMobiSdk.LogLevel.DEBUG);
            // This local app id comes from AdConfig, not from the static appId that parseAdId
            // fills.
            String appId = AdConfig.getInstance().inMobiAppId;
            if (!TextUtils.isEmpty(appId))
            {
                InMobiSdk.init(PluginContext.context, appId, consentObject);
                if (EwLog.isDebugEnabled())
                {
                    EwLog.debug("InMoBiAdSdk init appId:" + appId + " gdpr:" + gdpr + " gdprAvailable:" + consentAvailable);
                }
                // Set only after init is called, so an empty app id leaves it false and a later
                // call tries again.
                sdkInitialized = true;
            }
            else
            {
                if (EwLog.isDebugEnabled())
                {
                    EwLog.debug("InMoBiAdSdk un init appId is empty:" + appId);
                }
            }
        }
        catch (JSONException ex)
        {
            ex.printStackTrace();
        }
        catch (NullPointerException ex)
        {
            ex.printStackTrace();
        }
    }


    private static void storeSlotId(PriorityAd ad, int underscoreIndex)
    {
        int id = 0;
        // An unknown or null type leaves id at 0, which no case matches, so no slot is stored.
        if ("interstitial".equals(ad.type))
        {
            id = 1;
        }
        else if ("banner".equals(ad.type))
        {
            id = 2;
        }
        else if ("native".equals(ad.type))
        {
            id = 3;
        }
        else if ("video".equals(ad.type))
        {
            id = 4;
        }

        String slotId = extractSpotId(ad, underscoreIndex);
        switch (id)
        {
            case 1:
                interstitialSlot = slotId;
                break;
            case 2:
                bannerSlot = slotId;
                break;
            case 3:
                nativeSlot = slotId;
                break;
            case 4:
                videoSlot = slotId;
                break;
        }
    }


    public static void recordAd(PriorityAd ad)
    {
        try
        {
            parseAdId(ad);
        }
        catch (IndexOutOfBoundsException ex)
        {
            ex.printStackTrace();
        }
    }

    // adId has the form "<appId>_<slotId>"
    private static void parseAdId(PriorityAd ad)
    {
        if (!TextUtils.isEmpty(ad.adId))
        {
            int underscoreIndex = ad.adId.indexOf("_");
            // underscoreIndex > 0 skips ids with no underscore and ids that start with one.
            if (underscoreIndex > 0)
            {
                // Only the first valid ad id sets appId; later ids with another prefix do not
                // change it.
                if (TextUtils.isEmpty(appId))
                {
                    appId = ad.adId.substring(0, underscoreIndex);
                }
                storeSlotId(ad, underscoreIndex);
            }
        }
    }

    public static String extractSpotId(PriorityAd ad, int underscoreIndex)
    {
        try
        {
            // For "123_456" the index is 3 and the result is "456"; for "123_" the result is an
            // empty string.
            return ad.adId.substring(underscoreIndex + 1, ad.adId.length());
        }
        catch (IndexOutOfBoundsException ex)
        {
            ex.printStackTrace();
        }
        return null;
    }

    public static String describeStatus(InMobiAdRequestStatus status)
    {
        if (status != null)
        {
            // Joins the message, ",code:" and the status code; a null status gives an empty
            // string.
            return status.getMessage() + ",code:" + status.getStatusCode();
        }
        return "";
    }

}
