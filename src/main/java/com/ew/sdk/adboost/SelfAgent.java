/*
 * Static entry point of the self ad module. onCreate runs one-time setup on the first call and
 * registers each Activity with IconManager, and onDestroy releases it. The offer, push, task and
 * data checks first pass through adCtrl, which blocks on no network, ads disabled, a CheckUtil
 * restriction or an AdConfigManager refusal. Offer calls go to TaskAgent when
 * PluginConfig.offerMode is 1 and to OfferAd otherwise. Icon and exit calls are posted to the
 * Activity's UI thread.
 */
package com.ew.sdk.adboost;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.ew.sdk.util.CheckUtil;
import com.ew.sdk.util.DeviceUtil;
import com.ew.sdk.util.EwLog;
import com.ew.sdk.adboost.listener.AdCallback;
import com.ew.sdk.adboost.listener.IconAdListener;
import com.ew.sdk.adboost.reward.ActiveTaskReward;
import com.ew.sdk.adboost.model.AdConfigManager;
import com.ew.sdk.adboost.model.AdDataProvider;
import com.ew.sdk.adboost.model.NativeAdData;
import com.ew.sdk.adboost.model.SelfAdData;
import com.ew.sdk.adboost.receiver.PackageReceiver;
import com.ew.sdk.plugin.AppContext;
import com.ew.sdk.plugin.AppContext2;
import com.ew.sdk.plugin.PluginConfig;
import com.ew.sdk.plugin.TaskActivedListener;
import com.ew.sdk.task.TaskAgent;

import java.util.ArrayList;
import java.util.List;

public class SelfAgent {
    
	/**
	 * Guards the one-time part of onCreate and is never reset, so later Activities get only the
	 * IconManager registration.
	 */
	private static boolean isInit;
	private static PackageReceiver packageReceiver;
    public static TaskActivedListener activeListener;
	
    public static void onCreate(final Activity activity) {
    	if (!isInit) {
    		isInit = true;

            // Stored in milliseconds, whereas PushAd reads update_data_time as seconds.
            AppContext.prefs.putLong("last_app_start_time", System.currentTimeMillis());

            // 0 means never set: setPushEnable stores 1 for on and 2 for off, so only a saved
            // choice overrides AdConfig2.pushEnabled.
            int pushEnable = AppContext.prefs.getInt("app_push_enable");
            if (pushEnable > 0) {
                AdConfig2.pushEnabled = pushEnable == 1;
            }
            
            Intent intent = activity.getIntent();
            if (intent != null) {
                AdConfig2.openedFromPush = intent.getBooleanExtra("push_intent_click", false);
                EwLog.debug("from notify = " + AdConfig2.openedFromPush);
            }

            ActiveTaskReward.init();
            
            //check whether the data module class is present
            try {
            	// Swaps the package segment, so com.ew.sdk.adboost becomes
            	// com.ew.sdk.data.DataAgent; the flag is set only when that class is found.
            	String dataAgentClassName = SelfAgent.class.getPackage().getName().replace("adboost", "data.DataAgent");
                if (DeviceUtil.hasClass(dataAgentClassName)) {
                    AdConfig2.dataModulePresent = true;
                }
            } catch (Exception exe) {
            	EwLog.logException(exe);
            }

            //register package action
            packageReceiver = new PackageReceiver(AppContext.context);
            // Created and registered once, with the application context rather than the Activity.
            packageReceiver.register();
            
    	}
    	//icon is unique by one activity
        IconManager.getInstance().onCreate(activity);
    }
    
    public static void initData(Context context) {
    	AdConfigManager.initData();
    }

    public static void onResume(Activity activity) {
        // Runs the active task reward with no listener on every resume, then passes the resume to
        // TaskAgent.
        ActiveTaskReward.execute(null);
        TaskAgent.selfOnResume(activity);
    }

    public static void onDestroy(Activity activity) {
        IconManager.getInstance().onDestroy(activity);
    }
    
    public static void setTaskActivedListener(TaskActivedListener listener) {
        SelfAgent.activeListener = listener;
    }

    public static void showOffer(int extTaskType, String extPlt) {
        try {
            // Task wall check: hasOffer with true queries a null sdk platform.
            if (!hasOffer(extTaskType, true)) {
                EwLog.debug("task !hasOffer");
                return;
            }
            
            if (PluginConfig.offerMode == 1) {
                EwLog.debug("show taskList");
                TaskAgent.showTaskList(AppContext2.activity, extTaskType, extPlt);
            } else {
                OfferAd.getInstance().show(extTaskType);
            }
            
        } catch (Exception e) {
            EwLog.logError("showOffer error", e);
        }
    }
    
    public static void showOfferTask() {
        showOfferTask(0);
    }
    
    public static void showOfferTask(int extTaskType) {
        showOfferTask(extTaskType, null);
    }

    public static void showOfferTask(int extTaskType, String extPlt) {
        try {
            // Non-wall check, so availability is asked for the "popwindow" platform.
            if (!hasOffer(extTaskType, false)) {
                return;
            }
            
            if (PluginConfig.offerMode == 1) {
                TaskAgent.showTaskByDialog(AppContext2.activity, extTaskType, extPlt);
            } else {
                OfferAd.getInstance().showTask(extTaskType);
            }
        } catch (Exception e) {
            EwLog.logError("showOffer error", e);
        }
    }

    public static void showOfferTask(int extTaskType, String extPlt, String sdkPlt) {
        try {
            if (!hasOffer(extTaskType, false)) {
                return;
            }

            if (PluginConfig.offerMode == 1) {
                TaskAgent.showTaskByDialog(AppContext2.activity, extTaskType, extPlt, sdkPlt);
            } else {
                OfferAd.getInstance().showTask(extTaskType);
            }
        } catch (Exception e) {
            EwLog.logError("showOffer error", e);
        }
    }

    public static boolean hasOffer() {
        return hasOffer(0);
    }

    /**
     * Gives the same result as hasOffer(extTaskType, false), which also passes false and
     * "popwindow".
     */
    public static boolean hasOffer(int extTaskType) {
        if (adCtrl("offer", null)) {
            return false;
        }
        
        if (PluginConfig.offerMode == 1) {
            return TaskAgent.hasData(extTaskType, false, "popwindow");
        } else {
            return OfferAd.getInstance().hasOffer(extTaskType);
        }
    }

    public static boolean hasOffer(int extTaskType, boolean isTaskWall) {
        // Task wall queries use a null platform, and other queries use "popwindow".
        return hasOffer(extTaskType, isTaskWall, isTaskWall ? null : "popwindow");
    }

    public static boolean hasOffer(int extTaskType, boolean isTaskWall, String sdkPlt) {
        if (adCtrl("offer", null)) {
            return false;
        }
        
        if (PluginConfig.offerMode == 1) {
            return TaskAgent.hasData(extTaskType, isTaskWall, sdkPlt);
        } else {
            return OfferAd.getInstance().hasOffer(extTaskType);
        }
    }

    /**
     * Shows nothing when hasMore is false. hasMore has no adCtrl gate, unlike the offer and push
     * checks.
     */
    public static void showMore() {
        try {
			if (hasMore()) {
				MoreAd.getInstance().show();
			}
        } catch (Exception e) {
            EwLog.logError("showMore error", e);
        }
    }
    
    public static boolean hasMore() {
    	return MoreAd.getInstance().hasMore();
    }
    
    public static void showPush(Context context) {
        try {
            // Returns early when no push ad exists or ads are blocked, so the opt push is shown
            // only when hasPush() is true.
            if (!hasPush()) {
                return;
            }
            PushAd.getInstance().showOptPush(context);
        } catch (Exception e) {
            EwLog.logError("showPush error", e);
        }
    }

    /**
     * adCtrl blocking gives false, which stops showPush before the opt push.
     */
    private static boolean hasPush() {
        if (adCtrl("push", null)) {
            return false;
        }

        return AdDataProvider.hasAd("push");
    }

    /**
     * Both task queries share the "offer" adCtrl gate, so blocking offers also hides follow and
     * package tasks.
     */
    public static boolean hasFollowTask() {
        if (adCtrl("offer", null)) {
            return false;
        }
        
        return AdDataProvider.hasFollowTask();
    }

    public static boolean hasTask(String pkgName) {
        if (adCtrl("offer", null)) {
            return false;
        }

        return AdDataProvider.hasTask(pkgName);
    }

    public static void clickTask(String pkgName, int size) {
        AdDataProvider.clickTask(pkgName, size);
    }
    
    /**
     * Returns null when adCtrl blocks; otherwise always a new NativeAdData wrapping whatever the
     * provider returns for "native". plt feeds only the restriction check and the offline log.
     */
    public static NativeAdData getNativeAdData(String plt) {    	

        if (adCtrl("native", plt)) {
            return null;
        }

    	SelfAdData selfAdData = AdDataProvider.getAdData("native");
    	NativeAdData nativeAd = new NativeAdData();
        nativeAd.setSelfAdData(selfAdData, "native");
		return nativeAd;
    }
    
    public static NativeAdData getNativeAdData() {
        return getNativeAdData(null);
    }
    
    /**
     * null means blocked by adCtrl, and an empty list means no cached data. Otherwise there is one
     * wrapper per cached entry, in the provider's order, tagged "selfnative".
     */
    public static List<NativeAdData> getSelfNativeAdData(String pkgName, int size) {

        if (adCtrl("selfnative", null)) {
            return null;
        }
    	
		List<SelfAdData> cachedAdList = AdDataProvider.getAdDataList(pkgName, size);
		List<NativeAdData> nativeAdList = new ArrayList<>();
		
		if (cachedAdList != null) {
			for (SelfAdData adData : cachedAdList) {
		    	NativeAdData nativeAd = new NativeAdData();
		    	nativeAd.setSelfAdData(adData, "selfnative");
				nativeAdList.add(nativeAd);
			}
		}
		
    	return nativeAdList;
    }
    
    /**
     * Returns true to block. Checks run in order and stop at the first hit: no network, ads
     * disabled for the app, a CheckUtil restriction for plt and adPlt, then AdConfigManager
     * refusing plt. Only the last one logs an event, and adPlt reaches only the restriction check
     * and the offline log.
     */
    private static boolean adCtrl(String plt, String adPlt) {

        if (!DeviceUtil.isNetworkAvailable()) {
            EwLog.debug(plt + " page=" + adPlt + " net connection is disabled");
            return true;
        }
        
        if (AppContext.getInstance().isAdDisabled()) {
            return true;
        }
        
        if (CheckUtil.isRestricted(plt, adPlt, null)) {
            return true;
        }
        
        if (!AdConfigManager.getInstance().canShow(plt, null)) {
            
            EwLog.logEvent("adboost", plt, null, "can't show self Ad");
            
            return true;
        }
        
        return false;
    }

    public static void setOfferNotShowCoins() {
    	AdConfig2.offerShowsCoins = false;
    }
    
    public static float getCoinCurrency() {
    	return AdConfig2.coinCurrency;
    }
    
    public static void setCoinCurrency(float value) {
    	AdConfig2.coinCurrency = value;
    }
    
    public static void setPushEnable(boolean enable) {
    	AdConfig2.pushEnabled = enable;
        // Stores 1 or 2, never 0, so onCreate can tell a saved choice from no choice.
        AppContext.prefs.putInt("app_push_enable", enable ? 1 : 2);
    }
    
    public static void setCoinUnit(String unitName) {
    	AdConfig2.currencyName = unitName;
    }
    
    public static String getOnlineParam(String key) {
        return AdConfigManager.getInstance().getOnlineParam(key);
    }
    
    public static boolean getCheckCtrl() {
    	return getCheckCtrl("check_ctrl");
    }
    
    public static boolean getCheckCtrl(String keyName) {
        return CheckUtil.getCheckCtrl(keyName);
    }
    
    public static boolean getCheckResult() {
    	return CheckUtil.getCheckResult();
    }

    public static void exeActiveTaskReward(TaskActivedListener listener) {
    	ActiveTaskReward.execute(listener);
    }
    
    public static void exeActiveTaskReward() {
        ActiveTaskReward.execute(null);
    }
    
    public static void hideIcon(Activity activity) {
        // Posted to the UI thread because it removes a view from its parent.
        activity.runOnUiThread(new HideIconTask());
    }

    /**
     * The hasIcon check runs on the calling thread, and the view work is posted to the UI thread
     * through ShowIconTask.
     */
    public static void showIcon(Activity activity, int x, int y, int w, int h, IconAdListener adListener) {
        try {
            if (hasIcon()) {
                activity.runOnUiThread(new ShowIconTask(activity, x, y, w, h, adListener));
            }
        } catch (Exception e) {
            EwLog.logError("showIcon error", e);
        }
    }

    public static boolean hasIcon() {
        return IconManager.getInstance().hasIcon();
    }

    public static void iconClick() {
        try {
            IconAdView.adClick();
        } catch (Exception e) {
            EwLog.logError("iconClick error", e);
        }
    }
    /**
     * Posts ShowExitTask only while ExitAdManager is not ready; when it is ready, nothing is shown
     * and the callback is not passed on.
     */
    public static void showExit(Activity activity, AdCallback callback) {
    	EwLog.debug("hasShowExit=" + ExitAdManager.getInstance().ready);
    	if (!ExitAdManager.getInstance().ready) {
    		activity.runOnUiThread(new ShowExitTask(activity, callback));
    	}
    }
}
