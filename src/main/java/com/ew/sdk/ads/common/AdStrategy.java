/*
 * Holds the parsed ad-serving strategy as one shared instance and uses it to choose which ad
 * network serves each request. loadStrategy reads one JSON node. From it, it builds per-type lists
 * of base, level and layer strategies, the delay, click and limit settings, and AdData lists with
 * ids and layered prices; app ids collected while building are written to preferences at the end.
 * At request time getAdData chooses between the self ad and platform ads. Platform selection goes
 * through bidding, a weighted layer, the remaining layers and, in one mode, the base strategy.
 * Inside a layer it tries order, price, weighted random and fill. The per-type orderCounts map and
 * AdConfig2's adStrategyCtrl and adFlowCtrl decide which of those paths run and in what order.
 */
package com.ew.sdk.ads.common;

import android.text.TextUtils;

import com.ew.sdk.util.CheckUtil;
import com.ew.sdk.util.DeviceUtil;
import com.ew.sdk.util.EwLog;
import com.ew.sdk.ads.AdManager;
import com.ew.sdk.ads.adapter.AdAdapter;
import com.ew.sdk.ads.adapter.BannerAdAdapter;
import com.ew.sdk.ads.adapter.InterstitialAdAdapter;
import com.ew.sdk.ads.adapter.NativeAdAdapter;
import com.ew.sdk.ads.adapter.VideoAdAdapter;
import com.ew.sdk.ads.adapter.admob.AdmobNativeAdManager;
import com.ew.sdk.ads.adapter.facebook.FacebookBiddingAdapter;
import com.ew.sdk.ads.adapter.facebook.FacebookNativeAdManager;
import com.ew.sdk.ads.adapter.inmobi.InMobiHelper;
import com.ew.sdk.ads.model.AdCandidate;
import com.ew.sdk.ads.model.AdConfig2;
import com.ew.sdk.ads.model.AdData;
import com.ew.sdk.ads.model.AdPrice;
import com.ew.sdk.ads.model.BaseStrategy;
import com.ew.sdk.ads.model.ClickStrategy;
import com.ew.sdk.ads.model.CustomAdData;
import com.ew.sdk.ads.model.DelayStrategy;
import com.ew.sdk.ads.model.LayerStrategy;
import com.ew.sdk.ads.model.LevelStrategy;
import com.ew.sdk.plugin.AppContext;
import com.ew.sdk.plugin.PluginConfig;
import com.ew.sdk.plugin.Strategy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The lookups below read the maps that loadStrategy fills. Before it runs, getSortedAdWeights
 * returns an empty list and getAdLevelInfo returns its default level and index.
 */
public class AdStrategy {
    /**
     * Created eagerly when the class loads. The constructor is private, so getInstance is the only
     * way to reach this state.
     */
    private static AdStrategy INSTANCE = new AdStrategy();

    private AdStrategy() {
    }

    public static AdStrategy getInstance() {
        return INSTANCE;
    }

    /**
     * Maps an ad type such as "interstitial" or "native" to the AdData list built for it. A type
     * is replaced only when a load gives it base or layer strategies, so types missing from a
     * later load keep their earlier list.
     */
    public Map<String, List<AdData>> adDataMap = new HashMap<>();
    /**
     * These three maps are written together for a type, after CheckUtil.filterStrategies has been
     * applied. The level list is stored even when empty, as long as base or layer strategies
     * exist.
     */
    private Map<String, List<Strategy>> baseStrategies = new HashMap<>();
    private Map<String, List<Strategy>> levelStrategies = new HashMap<>();
    private Map<String, List<Strategy>> layerStrategies = new HashMap<>();
    /**
     * The "id" node of the last load. Per type, it maps a network name to a "levelKey:adId,..."
     * string. It is replaced on every load, even by null when the node is absent.
     */
    private JSONObject adIdConfig = new JSONObject();
    /**
     * The "layerid" node. Unlike adIdConfig, it keeps its previous value when a load has no
     * "layerid" key.
     */
    private JSONObject layerIdConfig = new JSONObject();
    /**
     * The app-level ids below are filled by parseAppIds while AdData lists are built, and
     * applyFixedConfig persists them. Nothing here clears them, so values carry over between
     * loads.
     */
    private String mobvistaAppKey = "";
    private String mobvistaAppId = "";
    private String adcolonyAppId = "";
    private String adcolonyZoneIds = "";
    private String innerActiveAppId = "";

    /**
     * Created on the first interstitial parse. Its maps and start position are overwritten only
     * when a delay strategy matches, so a non-matching load keeps the old values.
     */
    public DelayConfig delayConfig;

    /**
     * Each click config is built at most once. After the first matching parse it is never replaced
     * by later loads.
     */
    private ClickConfig interstitialClickConfig;
    private ClickConfig nativeClickConfig;

    /**
     * A "video:interstitial" ratio string taken from the matched gift strategy's video field.
     * getRandomShowState and isRatioEnabled read it.
     */
    private String videoRatio;
    /**
     * The limits come from the gift strategy's before field, "interstitial:N" or "video:N". Each
     * load sets at most one of them.
     */
    private int videoLimit;
    private int interstitialLimit;
    /**
     * Public counter compared against the limits. This class only reads it, so callers must keep
     * it current.
     */
    public int showCount;

    /**
     * Interstitial is checked first. With interstitialLimit 3 and showCount 2 the result is 1,
     * even if the video limit is also unreached. A limit of 0 or less counts as switched off, and
     * -1 means neither limit applies any more.
     */
    public int getLimitState() {
        if (interstitialLimit > 0 && interstitialLimit > showCount) {
            return 1;
        }
        if (videoLimit > 0 && videoLimit > showCount) {
            return 0;
        }

        return -1;
    }

    /**
     * The limit checks run first, exactly as in getLimitState. Only when both limits are used up
     * or off is the random ratio consulted, and -1 comes back when no usable ratio exists.
     */
    public int getRandomShowState() {
        if (interstitialLimit > 0 && interstitialLimit > showCount) {
            return 1;
        }
        if (videoLimit > 0 && videoLimit > showCount) {
            return 0;
        }

        if (!TextUtils.isEmpty(videoRatio)) {
            // The ratio must have exactly two parts. Each part goes through Integer.parseInt with
            // no catch here, so a non-numeric part throws out of this method.
            String strs[] = videoRatio.split(":");
            if (strs != null && strs.length == 2) {
                int video = Integer.parseInt(strs[0]);
                int interstitial = Integer.parseInt(strs[1]);

                // When both parts are 0 or less there is no ratio and the method falls through to
                // -1. A value of -1 on one side forces the other side whenever that side is
                // positive.
                if (video > 0 || interstitial > 0) {
                    if (video == -1) {
                        return 1;
                    }
                    if (interstitial == -1) {
                        return 0;
                    }

                    Random random = new Random();
                    // rand lies in [0, video + interstitial), and 1 (interstitial) is returned
                    // when rand is video or more. With a ratio of 1:3, rand is 0 to 3, so 1 to 3
                    // give interstitial and 0 gives video.
                    int rand = random.nextInt(video + interstitial);
                    if (rand >= video) {
                        return 1;
                    }
                    return 0;
                }
            }
        }
        return -1;
    }

    /**
     * This check looks only at the ratio itself and ignores the limits. For "2:0", "video" gives
     * true and "interstitial" gives false, and any other type string gives false.
     */
    public boolean isRatioEnabled(String type) {
        if (!TextUtils.isEmpty(videoRatio)) {
            String strs[] = videoRatio.split(":");
            if (strs != null && strs.length == 2) {
                int video = Integer.parseInt(strs[0]);
                int interstitial = Integer.parseInt(strs[1]);

                if ("video".equals(type)) {
                    return video > 0;
                } else if ("interstitial".equals(type)) {
                    return interstitial > 0;
                }
            }
        }
        return false;
    }

    /**
     * Parses "k1:v1,k2:v2" into a map. Each item is split at its first colon, so "a:x:y" gives key
     * "a" and value "x:y". Items with no colon, or with an empty key or value, are dropped, and a
     * later duplicate key overwrites an earlier one. A null content throws inside the try and
     * yields an empty map.
     */
    private HashMap<String, String> parseKeyValueMap(String content, String separator) {
        HashMap<String, String> map = new HashMap<>();
        try {
            // String.split treats the separator as a regular expression, and trailing empty items
            // are discarded. For example, "a:1,b:,c:3" becomes {a=1, c=3}.
            String items[] = content.split(separator);
            for (String item : items) {
                int index = item.indexOf(":");
                if (index != -1) {
                    String key = item.substring(0, index);
                    String value = item.substring(index + 1);

                    if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                        map.put(key, value);
                    }
                }
            }
        } catch (Exception e) {
            EwLog.error("parse map error", e);
        }

        return map;
    }

    /**
     * A null node only logs and returns, leaving every earlier strategy in place. Otherwise the id
     * nodes are read before the strategy loop, because buildAdDataList looks up ids in adIdConfig
     * and layerIdConfig for each type.
     */
    public void loadStrategy(JSONObject jsonObject) {
        if (jsonObject == null) {
            EwLog.warn("config of ad node is not found!");
            return;
        }

        String tid = jsonObject.optString("tid");
        String tname = jsonObject.optString("tname");

        if (EwLog.isDebugMode()) {
            EwLog.adLog("AdStrategy", "loadAdStrategy", null, null, null,
                    "adtest tid=" + tid + ",tname=" + tname);
        }

        adIdConfig = jsonObject.optJSONObject("id");
        // This check is needed because optJSONObject returns null for a missing key, and the
        // previous layer ids should survive a load that lacks them.
        if (jsonObject.has("layerid")) {
            layerIdConfig = jsonObject.optJSONObject("layerid");
        }

        JSONObject strategyJson = jsonObject.optJSONObject("strategy");
        if (strategyJson == null) {
            // Without a "strategy" node, only the id configs are updated. applyFixedConfig does
            // not run on this path.
            return;
        }

        // Each key of the strategy node is an ad type. A failure while handling one type is caught
        // per iteration, so the other types still load.
        Iterator<String> iterator = strategyJson.keys();

        while (iterator.hasNext()) {
            String type = iterator.next();
            try {
                JSONObject dataObj = strategyJson.optJSONObject(type);
                if (dataObj == null) {
                    continue;
                }

                JSONArray baseStrategyJson = dataObj.optJSONArray("base");
                JSONArray levelStrategyJson = dataObj.optJSONArray("level");
                JSONArray layerStrategyJson = dataObj.optJSONArray("layer");

                // Only the interstitial node carries delay, gift (limits and ratio) and
                // interstitial click settings. The native node contributes its own click settings.
                if ("interstitial".equals(type)) {
                    parseDelayConfig(dataObj.optJSONArray("delay"));
                    parseLimitConfig(dataObj.optJSONArray("gift"));
                    parseClickConfig(dataObj.optJSONArray("click"));
                }

                if ("native".equals(type)) {
                    parseNativeClickConfig(dataObj.optJSONArray("click"));
                }

                // Each parsed list goes through CheckUtil.filterStrategies with the type before it
                // is stored or used to build ads.
                List<Strategy> baseStrategy = CheckUtil.filterStrategies(parseBaseStrategy(baseStrategyJson), type);
                List<Strategy> levelStrategy = CheckUtil.filterStrategies(parseLevelStrategy(levelStrategyJson), type);
                List<Strategy> layerStrategy = CheckUtil.filterStrategies(parseLayerStrategy(layerStrategyJson), type);

                // A type with neither base nor layer strategies is left untouched. Its old
                // strategies and AdData list, if any, stay in place.
                if (baseStrategy.size() != 0 || layerStrategy.size() != 0) {
                    baseStrategies.put(type, baseStrategy);
                    levelStrategies.put(type, levelStrategy);
                    layerStrategies.put(type, layerStrategy);

                    // The base-derived list is built first. buildLayerAdDataList then appends only
                    // networks that are not yet in it, so a network named in both keeps its base
                    // AdData.
                    List<AdData> dataList = buildAdDataList(baseStrategy, type);

                    // Layer-derived ads are added only when adStrategyCtrl is not 0. With 0, only
                    // base strategies produce ads.
                    if (AdConfig2.getInstance().adStrategyCtrl != 0) {
                        dataList = buildLayerAdDataList(layerStrategy, dataList, type);
                    }

                    adDataMap.put(type, dataList);
                }

            } catch (Exception e) {
                EwLog.error("Receive opt data Error!!!", e);
            }
        }

        // Runs after every type has been built, because parseAppIds collects the app ids during
        // building.
        applyFixedConfig();
    }

    /**
     * Each non-empty id is written to preferences under its key. An empty id leaves whatever value
     * was stored before. InMobiHelper.applyConfig runs last, after parseAppIds may have passed it
     * AdData through setAdData.
     */
    private void applyFixedConfig() {
        if (!TextUtils.isEmpty(mobvistaAppKey)) {
            if (EwLog.isDebugMode()) {
                EwLog.adLog("AdStrategy", "setAdFixedConfig", null, null, null,
                        "set mobvistaAppKey==>" +
                                mobvistaAppKey);
            }
            AppContext.preferences.putString("mobvistaAppKey", mobvistaAppKey);
        }
        if (!TextUtils.isEmpty(mobvistaAppId)) {
            if (EwLog.isDebugMode()) {
                EwLog.adLog("AdStrategy", "setAdFixedConfig", null, null, null,
                        "set mobvistaAppId==>" + mobvistaAppId);
            }
            AppContext.preferences.putString("mobvistaAppId", mobvistaAppId);
        }
        if (!TextUtils.isEmpty(adcolonyAppId)) {
            if (EwLog.isDebugMode()) {
                EwLog.adLog("AdStrategy", "setAdFixedConfig", null, null, null,
                        "set adcolonyAppId==>" +
                                adcolonyAppId);
            }
            AppContext.preferences.putString("adcolonyAppId", adcolonyAppId);
        }
        if (!TextUtils.isEmpty(adcolonyZoneIds)) {
            if (EwLog.isDebugMode()) {
                EwLog.adLog("AdStrategy", "setAdFixedConfig", null, null, null,
                        "set adcolonyZoneId==>" +
                                adcolonyZoneIds);
            }
            AppContext.preferences.putString("adcolonyZoneId", adcolonyZoneIds);
        }

        if (!TextUtils.isEmpty(innerActiveAppId)) {
            if (EwLog.isDebugMode()) {
                EwLog.adLog("AdStrategy", "setAdFixedConfig", null, null, null,
                        "set innerActiveAppID==>" + innerActiveAppId);
            }
            AppContext.preferences.putString("innerActiveAppID", innerActiveAppId);
        }

        InMobiHelper.applyConfig();
    }

    /**
     * Extracts app-level ids from underscore-joined adId strings, keyed on the network name.
     * Called once for each AdData added by either build method.
     */
    private void parseAppIds(AdData adData) {
        if (adData == null) {
            return;
        }
        // The prefix before the first underscore becomes the app id. An underscore at position 0,
        // or no underscore at all, leaves the stored value unchanged.
        if ("nvungle".equals(adData.name) && !TextUtils.isEmpty(adData.adId)) {
            int index = adData.adId.indexOf("_");
            if (index > 0) {
                AdCommonConfig.vungleAppId = adData.adId.substring(0, index);
            }
        }

        // At least three parts are required, and only the first two are used. Each matching entry
        // overwrites the previous key and id.
        if ("mobvista".equals(adData.name) && !TextUtils.isEmpty(adData.adId)) {
            String strs[] = adData.adId.split("_");
            if (strs.length >= 3) {
                mobvistaAppKey = strs[0];
                mobvistaAppId = strs[1];
            }
        }

        if ("adcolony".equals(adData.name) && !TextUtils.isEmpty(adData.adId)) {
            String strs[] = adData.adId.split("_");
            if (strs.length >= 2) {
                adcolonyAppId = strs[0];
                // Zone ids accumulate comma-terminated across all entries, so "app_z1" then
                // "app_z2" gives "z1,z2,". The check is a substring test, so a zone contained in
                // an earlier one is not appended.
                if (!adcolonyZoneIds.contains(strs[1])) {
                    adcolonyZoneIds += strs[1] + ",";
                }
            }
        }

        if ("inmobi".equals(adData.name)) {
            InMobiHelper.setAdData(adData);
        }

        // The first inneractive entry with two or more parts wins, and later entries never replace
        // it.
        if ("inneractive".equals(adData.name) && !TextUtils.isEmpty(adData.adId)) {
            String strs[] = adData.adId.split("_");
            if (strs.length >= 2) {
                if (TextUtils.isEmpty(innerActiveAppId)) {
                    innerActiveAppId = strs[0];
                }
            }
        }
    }

    /**
     * Builds one DelayStrategy for each array entry, keeping the condition, priority (default 1)
     * and raw key-value strings. CheckUtil.getMatchedIndex then picks one entry, and -1 means none
     * matched.
     */
    private void parseDelayConfig(JSONArray delayJson) {
        if (delayConfig == null) {
            delayConfig = new DelayConfig();
        }

        List<Strategy> strategy = new ArrayList<>();
        if (delayJson != null && delayJson.length() > 0) {
            // A non-object entry throws a ClassCastException here. The entries parsed before it
            // are kept and matched as usual.
            try {
                for (int i = 0; i < delayJson.length(); i++) {
                    JSONObject obj = (JSONObject) delayJson.get(i);
                    DelayStrategy s = new DelayStrategy();

                    s.expression = obj.optString("condition");
                    s.priority = obj.optInt("priority", 1);
                    s.posWeight = obj.optString("posweight");
                    s.delayTime = obj.optString("delaytime");
                    s.delayType = obj.optString("delaytype");
                    s.startPos = obj.optString("startpos");

                    strategy.add(s);
                }
            } catch (Exception e) {
                EwLog.printStackTrace(e);
            }
        }

        int pos = CheckUtil.getMatchedIndex(strategy, null, null, null);
        if (pos != -1) {
            DelayStrategy s = (DelayStrategy) strategy.get(pos);

            delayConfig.posWeights = parseKeyValueMap(s.posWeight, ",");
            delayConfig.delayTimes = parseKeyValueMap(s.delayTime, ",");
            delayConfig.delayTypes = parseKeyValueMap(s.delayType, ",");

            if (!TextUtils.isEmpty(s.startPos)) {
                // startPos is expected as "before:N" or "after:N". For "before:3", startBefore is
                // true and startPos is 3. The test uses contains, so any value with "before"
                // anywhere counts as before. A non-numeric N throws out of this method, and
                // loadStrategy's per-type catch absorbs it.
                String[] strRecord = s.startPos.split(":");
                if (strRecord.length == 2) {
                    delayConfig.startBefore = s.startPos.contains("before");
                    delayConfig.startPos = Integer.parseInt(strRecord[1]);
                }
            }
        }
    }

    /**
     * Parses the interstitial click array the same way as the delay array. Only the hideclose,
     * clickctrl and action strings are kept, each later split into a key-value map.
     */
    private void parseClickConfig(JSONArray clickJson) {
        List<Strategy> strategy = new ArrayList<>();
        if (clickJson != null && clickJson.length() > 0) {
            try {
                for (int i = 0; i < clickJson.length(); i++) {
                    JSONObject obj = (JSONObject) clickJson.get(i);
                    ClickStrategy s = new ClickStrategy();

                    s.expression = obj.optString("condition");
                    s.priority = obj.optInt("priority", 1);
                    s.hideClose = obj.optString("hideclose");
                    s.clickCtrl = obj.optString("clickctrl");
                    s.action = obj.optString("action");

                    strategy.add(s);
                }
            } catch (Exception e) {
                EwLog.printStackTrace(e);
            }
        }

        int pos = CheckUtil.getMatchedIndex(strategy, null, null, null);
        if (pos != -1) {
            // Guarded by null, so only the first matching load sets the interstitial click config.
            // Later loads leave it as it is.
            if (interstitialClickConfig == null) {
                interstitialClickConfig = new ClickConfig();
                ClickStrategy s = (ClickStrategy) strategy.get(pos);

                interstitialClickConfig.clickCtrl = parseKeyValueMap(s.clickCtrl, ",");
                interstitialClickConfig.hideClose = parseKeyValueMap(s.hideClose, ",");
                interstitialClickConfig.action = parseKeyValueMap(s.action, ",");
            }
        }
    }

    /**
     * Same as parseClickConfig, but only clickctrl is read. The result is again fixed after the
     * first successful match.
     */
    private void parseNativeClickConfig(JSONArray clickJson) {
        List<Strategy> strategy = new ArrayList<>();
        if (clickJson != null && clickJson.length() > 0) {
            try {
                for (int i = 0; i < clickJson.length(); i++) {
                    JSONObject obj = (JSONObject) clickJson.get(i);
                    ClickStrategy s = new ClickStrategy();

                    s.expression = obj.optString("condition");
                    s.priority = obj.optInt("priority", 1);
                    s.clickCtrl = obj.optString("clickctrl");

                    strategy.add(s);
                }
            } catch (Exception e) {
                EwLog.printStackTrace(e);
            }
        }

        int pos = CheckUtil.getMatchedIndex(strategy, null, null, null);
        if (pos != -1) {
            if (nativeClickConfig == null) {
                nativeClickConfig = new ClickConfig();
                ClickStrategy s = (ClickStrategy) strategy.get(pos);
                nativeClickConfig.clickCtrl = parseKeyValueMap(s.clickCtrl, ",");
            }
        }
    }

    /**
     * The gift array reuses the base strategy parser. Only the before and video fields of the
     * matched entry are used.
     */
    private void parseLimitConfig(JSONArray limitJson) {
        List<Strategy> strategy = parseBaseStrategy(limitJson);

        if (strategy != null && strategy.size() > 0) {
            int pos = CheckUtil.getMatchedIndex(strategy, null, null, null);
            if (pos != -1) {
                BaseStrategy s = (BaseStrategy) strategy.get(pos);

                try {
                    // "interstitial:2" sets interstitialLimit to 2, and "video:5" sets videoLimit
                    // to 5. Any other prefix or a bad number leaves both limits unchanged, because
                    // the catch swallows the error.
                    if (!TextUtils.isEmpty(s.before)) {
                        String strs[] = s.before.split(":");
                        if (strs.length == 2) {
                            if ("interstitial".equals(strs[0])) {
                                interstitialLimit = Integer.parseInt(strs[1]);
                            } else if ("video".equals(strs[0])) {
                                videoLimit = Integer.parseInt(strs[1]);
                            }
                        }
                    }
                } catch (Exception e) {
                }

                // The ratio is replaced on every matched load, even with an empty string when the
                // entry has no video field.
                videoRatio = s.video;
            }
        }
    }

    /**
     * A null array gives an empty list. Priority defaults to 1 when absent, and a missing switch
     * reads as 0. A non-object entry stops the loop but keeps what was already parsed.
     */
    private List<Strategy> parseBaseStrategy(JSONArray baseStrategyJson) {
        List<Strategy> baseStrategy = new ArrayList<>();
        if (baseStrategyJson == null) {
            return baseStrategy;
        }

        try {
            for (int i = 0; i < baseStrategyJson.length(); i++) {
                JSONObject obj = (JSONObject) baseStrategyJson.get(i);
                BaseStrategy bs = new BaseStrategy();

                bs.expression = obj.optString("condition");
                bs.priority = obj.optInt("priority", 1);
                bs.order = obj.optString("order");
                bs.weight = obj.optString("weight");

                bs.ecpmLevel = obj.optString("ecpmlevel");
                bs.video = obj.optString("video");
                bs.before = obj.optString("before");
                bs.switchValue = obj.optInt("switch");

                baseStrategy.add(bs);
            }
        } catch (Exception e) {
            EwLog.printStackTrace(e);
        }

        return baseStrategy;
    }

    /**
     * Level entries carry "layer:level" and "layer:index" strings. getAdLevelInfo and
     * updateShowTimes parse these per call.
     */
    private List<Strategy> parseLevelStrategy(JSONArray levelStrategyJson) {
        List<Strategy> levelStrategy = new ArrayList<>();
        if (levelStrategyJson == null) {
            return levelStrategy;
        }

        try {
            for (int i = 0; i < levelStrategyJson.length(); i++) {
                JSONObject obj = (JSONObject) levelStrategyJson.get(i);
                LevelStrategy ls = new LevelStrategy();

                ls.expression = obj.optString("condition");
                ls.priority = obj.optInt("priority", 1);
                ls.showAdLevel = obj.optString("show_ad_level");
                ls.showAdIndex = obj.optString("show_ad_index");

                levelStrategy.add(ls);
            }
        } catch (Exception e) {
            EwLog.printStackTrace(e);
        }

        return levelStrategy;
    }

    /**
     * Each entry becomes one LayerStrategy. Every key whose name contains "layer" becomes a Layer
     * with its own weight and order strings, so the "condition", "priority" and "weight" keys are
     * not layers.
     */
    private List<Strategy> parseLayerStrategy(JSONArray layerStrategyJson) {
        List<Strategy> layerStrategy = new ArrayList<>();
        if (layerStrategyJson == null) {
            return layerStrategy;
        }

        try {
            for (int i = 0; i < layerStrategyJson.length(); i++) {
                List<LayerStrategy.Layer> layerData = new ArrayList<>();
                JSONObject obj = (JSONObject) layerStrategyJson.get(i);
                LayerStrategy ls = new LayerStrategy();

                ls.expression = obj.optString("condition");
                // Unlike the base and level parsers, no default is given here, so a missing
                // priority reads as 0.
                ls.priority = obj.optInt("priority");
                ls.weight = obj.optString("weight");

                Iterator<String> iterator = obj.keys();

                while (iterator.hasNext()) {
                    String key = iterator.next();
                    if (!key.contains("layer")) {
                        continue;
                    }

                    LayerStrategy.Layer layer = new LayerStrategy.Layer();
                    layer.name = key;

                    // A "layer" key whose value is not an object makes layerDetailObj null. The
                    // exception it causes ends parsing and drops this strategy and every later
                    // one.
                    JSONObject layerDetailObj = obj.optJSONObject(key);
                    layer.weight = layerDetailObj.optString("weight");
                    layer.order = layerDetailObj.optString("order");

                    layerData.add(layer);
                }

                ls.layers = layerData;

                layerStrategy.add(ls);
            }
        } catch (Exception e) {
            EwLog.printStackTrace(e);
        }

        return layerStrategy;
    }

    /**
     * Builds one AdData for each network with positive weight across all base strategies. Each
     * network's adId is chosen by its ecpm level, and a layered price list comes from the layer-id
     * config. The first strategy to name a network wins, and networks with no entry in the id
     * config are skipped. Any exception makes the whole result null.
     */
    private List<AdData> buildAdDataList(List<Strategy> baseStrategy, String type) {
        ArrayList<AdData> dataList = new ArrayList<>();

        try {
            for (Strategy s : baseStrategy) {
                BaseStrategy bs = (BaseStrategy) s;

                Map<String, String> adIdMap = new HashMap<>();
                // ecpmLevel maps a network to a level key. If a network's id string is
                // "default:A,high:B" and ecpmLevel gives it "high", the adId becomes B. A missing
                // or unknown level falls back to the default entry.
                Map<String, String> levelMap = parseKeyValueMap(bs.ecpmLevel, ",");
                JSONObject idObj = adIdConfig.optJSONObject(type);
                JSONObject layerIdObj = null;
                if (layerIdConfig != null) {
                    layerIdObj = layerIdConfig.optJSONObject(type);
                }

                if (idObj != null) {
                    Iterator<String> iterator = idObj.keys();
                    while (iterator.hasNext()) {
                        String key = iterator.next();

                        String adId = idObj.optString(key);
                        Map<String, String> map = parseKeyValueMap(adId, ",");

                        String ecpmId = "default";
                        if (levelMap.containsKey(key)) {
                            ecpmId = levelMap.get(key);
                        }

                        // When neither the chosen level nor "default" exists, null is stored. The
                        // key is still present, so the network still passes the containsKey check
                        // below.
                        adId = map.containsKey(ecpmId) ? map.get(ecpmId) : map.get("default");

                        adIdMap.put(key, adId);
                    }
                }

                Map<String, String> weightMap = parseKeyValueMap(bs.weight, ",");

                for (Map.Entry<String, String> entry : weightMap.entrySet()) {
                    if (Integer.parseInt(entry.getValue()) <= 0) {
                        continue;
                    }

                    AdData adData = new AdData();
                    boolean has = false;
                    // Duplicate names are detected across the whole list, including AdData added
                    // by earlier base strategies.
                    for (AdData a : dataList) {
                        if (a.name.equals(entry.getKey())) {
                            has = true;
                        }
                    }

                    if (!adIdMap.containsKey(entry.getKey())) {
                        has = true;
                    }

                    if (has) {
                        continue;
                    }

                    adData.name = entry.getKey();
                    adData.type = type;
                    // The full level-to-id map of the network. Its "default" entry backs the layer
                    // ids and the trailing default price entry.
                    Map<String, String> map = new HashMap<>();
                    if (idObj != null) {
                        map = parseKeyValueMap(idObj.optString(entry.getKey()), ",");
                    }

                    if (adIdMap.get(entry.getKey()) != null) {
                        adData.adId = adIdMap.get(entry.getKey()).trim();
                    }

                    // Per network, layerid holds an array of candidate layer configs. The first
                    // entry is the starting match whatever its condition. A later entry replaces
                    // it only when its condition holds for the type and its priority is strictly
                    // higher.
                    if (layerIdObj != null && layerIdObj.has(entry.getKey())) {
                        JSONArray layerInfo = layerIdObj.optJSONArray(entry.getKey());
                        JSONObject matchLayer = null;

                        if (layerInfo != null && layerInfo.length() > 0) {
                            matchLayer = (JSONObject) layerInfo.get(0);
                            for (int i = 1; i < layerInfo.length(); i++) {
                                JSONObject layerObj = (JSONObject) layerInfo.get(i);
                                if (CheckUtil.checkCondition(layerObj.optString("condition"), type)) {
                                    if (layerObj.optInt("priority") > matchLayer.optInt("priority")) {
                                        matchLayer = layerObj;
                                    }
                                }
                            }
                        }

                        if (matchLayer != null) {
                            // The "layer" string maps layer names to ad ids, for example
                            // "layer1:id1,layer2:id2". Entries whose id ends up empty are left out
                            // of the price list.
                            Map<String, String> layerMap = parseKeyValueMap(matchLayer.optString("layer"), ",");
                            if (layerMap.size() > 0) {
                                JSONObject priceObj = null;
                                try {
                                    if (matchLayer.has("price")) {
                                        priceObj = matchLayer.getJSONObject("price");
                                    }
                                } catch (Exception e) {
                                    EwLog.printStackTrace(e);
                                }

                                List<AdPrice> list = new ArrayList<>();
                                String platkey = PluginConfig.priceKey;

                                for (Map.Entry<String, String> layerEntry : layerMap.entrySet()) {
                                    AdPrice price = new AdPrice();
                                    price.adId = TextUtils.isEmpty(layerEntry.getValue()) ? map.containsKey("default") ? map.get("default") : "" : layerEntry.getValue();

                                    if (!TextUtils.isEmpty(price.adId)) {
                                        price.layer = layerEntry.getKey();

                                        if (priceObj != null) {
                                            try {
                                                String priceStr = priceObj.has(layerEntry.getKey()) ? priceObj.getString(layerEntry.getKey()) : "";
                                                if (!TextUtils.isEmpty(priceStr)) {
                                                    Map<String, String> priceMap = parseKeyValueMap(priceStr, ",");
                                                    // A price string such as "us:1.5,default:0.8" gives
                                                    // 1.5 when PluginConfig.priceKey is "us", and 0.8
                                                    // otherwise. When both entries are missing,
                                                    // parseFloat fails, a warning is logged and the
                                                    // price becomes 0.
                                                    price.price = Float.parseFloat(priceMap.containsKey(platkey) ? priceMap.get(platkey) : priceMap.get("default"));
                                                } else {
                                                    price.price = 0.0f;
                                                }
                                            } catch (Exception e) {
                                                EwLog.warn("config of " + type + " ad price is not found!");
                                                price.price = 0.0f;
                                            }
                                        } else {
                                            price.price = 0.0f;
                                        }

                                        list.add(price);
                                    }
                                }

                                // The list is sorted before the default entry is added, so the
                                // default entry always ends up last whatever AdPriceComparator
                                // does.
                                Collections.sort(list, new AdPriceComparator(this));

                                // The trailing entry uses the network's default id with layer
                                // "default" and price 0.
                                AdPrice adPrice = new AdPrice();
                                adPrice.adId = map.get("default");
                                adPrice.layer = "default";
                                adPrice.price = 0.0f;
                                list.add(adPrice);

                                adData.adIds = list;
                            }
                        }
                    }

                    adData.layerName = "default";
                    // A non-numeric weight throws here or at the positive-weight check above. That
                    // discards the whole list, because the outer catch returns null.
                    adData.weight = Integer.parseInt(entry.getValue());

                    parseAppIds(adData);

                    dataList.add(adData);
                }
            }
        } catch (Exception e) {
            EwLog.printStackTrace(e);
            return null;
        }

        return dataList;
    }

    /**
     * Adds AdData for networks that appear only in layer strategies. It appends to and returns the
     * same list it was given, and returns null on any failure.
     */
    private List<AdData> buildLayerAdDataList(List<Strategy> layerStrategy, List<AdData> dataList, String type) {
        try {
            JSONObject idObj = adIdConfig.optJSONObject(type);
            JSONObject layerIdObj = null;
            if (layerIdConfig != null) {
                layerIdObj = layerIdConfig.optJSONObject(type);
            }

            for (Strategy strategy : layerStrategy) {
                if (strategy instanceof LayerStrategy) {
                    LayerStrategy ls = (LayerStrategy) strategy;
                    for (LayerStrategy.Layer layer : ls.layers) {
                        buildLayerAds(layer, dataList, idObj, layerIdObj, type);
                    }
                }
            }

            return dataList;
        } catch (Exception e) {
            EwLog.printStackTrace(e);
            return null;
        }
    }

    /**
     * Handles one layer's weight string. Networks with positive weight that are not yet in
     * dataList get an AdData whose adId is their default id.
     */
    private void buildLayerAds(LayerStrategy.Layer layer, List<AdData> dataList, JSONObject idObj, JSONObject layerIdObj, String type) {
        if (TextUtils.isEmpty(layer.weight)) {
            return;
        }

        Map<String, String> weightMap = parseKeyValueMap(layer.weight, ",");

        for (Map.Entry<String, String> entry : weightMap.entrySet()) {
            if (Integer.parseInt(entry.getValue()) <= 0) {
                continue;
            }

            AdData adData = new AdData();
            Map<String, String> map = new HashMap<>();
            if (idObj != null) {
                map = parseKeyValueMap(idObj.optString(entry.getKey()), ",");
            }

            boolean has = false;
            // Only names matter here. A network already built from base, or from an earlier layer,
            // keeps its first AdData.
            for (AdData a : dataList) {
                if (a.name.equals(entry.getKey())) {
                    has = true;
                }
            }

            if (has) {
                continue;
            }

            adData.name = entry.getKey();
            adData.type = type;
            adData.adId = map.get("default");

            if (!TextUtils.isEmpty(adData.adId)) {
                adData.adId = adData.adId.trim();
            }

            if (layerIdObj != null && layerIdObj.has(entry.getKey())) {
                JSONArray layerInfo = layerIdObj.optJSONArray(entry.getKey());
                // The starting match is an empty object whose priority reads as 0. Unlike
                // buildAdDataList, an entry therefore needs a true condition and a priority above
                // 0 to be chosen. Otherwise the layer map is empty and only the default price
                // entry is added.
                JSONObject matchLayer = new JSONObject();

                if (layerInfo != null) {
                    for (int i = 0; i < layerInfo.length(); i++) {
                        try {
                            JSONObject layerObj = (JSONObject) layerInfo.get(i);
                            if (CheckUtil.checkCondition(layerObj.optString("condition"), type)) {
                                if (layerObj.optInt("priority") > matchLayer.optInt("priority")) {
                                    matchLayer = layerObj;
                                }
                            }
                        } catch (Exception e) {
                            EwLog.printStackTrace(e);
                        }
                    }
                }

                Map<String, String> layerMap = parseKeyValueMap(matchLayer.optString("layer"), ",");
                JSONObject priceObj = null;
                try {
                    if (matchLayer.has("price")) {
                        priceObj = matchLayer.getJSONObject("price");
                    }
                } catch (Exception e) {
                    EwLog.printStackTrace(e);
                }

                List<AdPrice> list = new ArrayList<>();
                String platkey = PluginConfig.priceKey;
                for (Map.Entry<String, String> layerEntry : layerMap.entrySet()) {
                    AdPrice price = new AdPrice();
                    // Unlike buildAdDataList, entries are not dropped when the resulting id is
                    // empty.
                    price.adId = TextUtils.isEmpty(layerEntry.getValue()) ? map.get("default") : layerEntry.getValue();
                    price.layer = layerEntry.getKey();

                    if (priceObj != null) {
                        try {
                            String priceStr = priceObj.has(layerEntry.getKey()) ? priceObj.getString(layerEntry.getKey()) : "";
                            if (!TextUtils.isEmpty(priceStr)) {
                                Map<String, String> priceMap = parseKeyValueMap(priceStr, ",");
                                price.price = Float.parseFloat(priceMap.containsKey(platkey) ? priceMap.get(platkey) : priceMap.get("default"));
                            } else {
                                price.price = 0.0f;
                            }
                        } catch (Exception e) {
                            EwLog.warn("config of " + type + " ad price is not found!");
                            price.price = 0.0f;
                        }
                    } else {
                        price.price = 0.0f;
                    }

                    list.add(price);
                }

                Collections.sort(list, new LayerAdPriceComparator(this));

                // The default entry is added after sorting so it stays last. It is added even when
                // no layer matched.
                AdPrice adPrice = new AdPrice();
                adPrice.adId = map.get("default");
                adPrice.layer = "default";
                adPrice.price = 0.0f;
                list.add(adPrice);

                adData.adIds = list;
            }

            adData.layerName = "default";
            adData.weight = Integer.parseInt(entry.getValue());

            parseAppIds(adData);

            dataList.add(adData);
        }
    }

    /**
     * With levelHashcode -1, the show-times map of every level strategy for the type is reset.
     * Otherwise only the strategy whose hashCode matches gets the count, and only for a layer
     * named in its showAdLevel.
     */
    public void updateShowTimes(String type, String layerName, int levelHashcode, int times) {
        if (levelStrategies.containsKey(type)) {
            List<Strategy> levels = levelStrategies.get(type);
            for (Strategy s : levels) {
                if (levelHashcode == -1) {
                    ((LevelStrategy) s).showTimes = new HashMap<>();
                } else {
                    // This value is the same one getAdLevelInfo reports as "ad_condition_index".
                    // Callers pass it back to target the level strategy that was used.
                    if (s.hashCode() == levelHashcode) {
                        LevelStrategy ls = (LevelStrategy) s;
                        Map<String, String> levelMap = parseKeyValueMap(ls.showAdLevel, ",");
                        if (levelMap.containsKey(layerName)) {
                            ls.showTimes.put(layerName, times);
                        }
                    }
                }
            }
        }
    }

    /**
     * The result always has ad_level (default 1) and ad_index (default 0). ad_condition_index and
     * ad_show_times are added only when a matched level strategy names the layer. Any parse
     * failure keeps the values set so far.
     */
    public Map<String, Integer> getAdLevelInfo(String type, String layerName) {
        Map<String, Integer> info = new HashMap<>();
        info.put("ad_level", 1);
        info.put("ad_index", 0);

        try {
            if (levelStrategies.containsKey(type)) {
                // CheckUtil.getMatchedLevels picks the level strategies that apply to this type
                // and layer.
                List<Strategy> levels = CheckUtil.getMatchedLevels(levelStrategies.get(type), type, layerName);

                // With no matching level, interstitials fall back to AdConfig2.interstitialLevels
                // for the layer's level. The same fallback is used when the type has no level
                // strategies at all.
                if (levels.size() == 0) {
                    if (type.equals("interstitial") && AdConfig2.getInstance().interstitialLevels.containsKey(layerName)) {
                        info.put("ad_level", Integer.parseInt(AdConfig2.getInstance().interstitialLevels.get(layerName)));
                    }

                    return info;
                }

                // After sorting with LevelStrategyComparator, only the first strategy is used.
                if (levels.size() > 1) {
                    Collections.sort(levels, new LevelStrategyComparator(this));
                }
                if (levels.size() > 0) {
                    LevelStrategy ls = (LevelStrategy) levels.get(0);
                    String adLevel = ls.showAdLevel;
                    String adIndex = ls.showAdIndex;

                    if (TextUtils.isEmpty(adLevel)) {
                        return info;
                    }

                    Map<String, String> adLevelMap = parseKeyValueMap(adLevel, ",");
                    if (adLevelMap.containsKey(layerName)) {
                        // For showAdLevel "layer1:3", showAdIndex "layer1:2" and layer layer1, the
                        // result is ad_level 3 and ad_index 2. ad_show_times is 1 until
                        // updateShowTimes records a count.
                        info.put("ad_level", Integer.parseInt(adLevelMap.get(layerName)));
                        info.put("ad_condition_index", ls.hashCode());
                        info.put("ad_show_times", ls.showTimes.containsKey(layerName) ? ls.showTimes.get(layerName) : 1);

                        if (!TextUtils.isEmpty(adIndex)) {
                            Map<String, String> adIndexMap = parseKeyValueMap(adIndex, ",");
                            if (adIndexMap.containsKey(layerName)) {
                                info.put("ad_index", Integer.parseInt(adIndexMap.get(layerName)));
                            }
                        }
                    }
                }
            } else {
                if (type.equals("interstitial") && AdConfig2.getInstance().interstitialLevels.containsKey(layerName)) {
                    info.put("ad_level", Integer.parseInt(AdConfig2.getInstance().interstitialLevels.get(layerName)));
                }
            }

        } catch (Exception e) {
            EwLog.printStackTrace(e);
        }

        return info;
    }

    /**
     * Collects candidates with positive weight from the base strategy when adStrategyCtrl is not
     * 1, and from the layer strategy when it is not 0. With any other value, such as 2, both
     * sources contribute and one network can appear twice.
     */
    public List<AdCandidate> getSortedAdWeights(String type, String page) {
        List<AdCandidate> candidates = new ArrayList<>();

        if (AdConfig2.getInstance().adStrategyCtrl != 1) {
            if (baseStrategies != null && baseStrategies.containsKey(type)) {
                List<Strategy> strategy = baseStrategies.get(type);
                strategy = CheckUtil.getMatchedStrategies(strategy, type);

                // A null match from the layer side returns straight away with the base candidates
                // already collected, and the final sort is skipped.
                if (strategy == null) {
                    return candidates;
                }

                List<AdCandidate> adWeights = buildAdWeights(strategy, type, page);
                if (adWeights != null && adWeights.size() > 0) {
                    for (AdCandidate info : adWeights) {
                        if (info.weight > 0) {
                            candidates.add(info);
                        }
                    }
                }
            }
        }

        if (AdConfig2.getInstance().adStrategyCtrl != 0) {
            if (layerStrategies != null && layerStrategies.containsKey(type)) {
                List<Strategy> strategy = layerStrategies.get(type);
                strategy = CheckUtil.getMatchedStrategies(strategy, type);

                if (strategy == null) {
                    return candidates;
                }

                List<AdCandidate> adWeights = buildAdWeights(strategy, type, page);
                if (adWeights != null && adWeights.size() > 0) {
                    for (AdCandidate info : adWeights) {
                        if (info.weight > 0) {
                            candidates.add(info);
                        }
                    }
                }
            }
        }

        // The combined list is sorted with AdWeightComparator before it is returned.
        Collections.sort(candidates, new AdWeightComparator(this));
        return candidates;
    }

    /**
     * Picks the strategy for the page through CheckUtil.getStrategyByPage and turns its weight
     * strings into candidates sorted by StrategyWeightComparator. A layer strategy flattens the
     * weights of all its layers, so one network may appear once per layer. Returns null on an
     * unexpected failure.
     */
    private List<AdCandidate> buildAdWeights(List<Strategy> strategy, String type, String page) {
        try {
            List<AdCandidate> candidates = new ArrayList<>();
            Strategy s = CheckUtil.getStrategyByPage(strategy, page);

            if (s == null) {
                return candidates;
            }

            if (s instanceof LayerStrategy) {
                List<LayerStrategy.Layer> layers = ((LayerStrategy) s).layers;
                if (layers != null && layers.size() > 0) {
                    for (LayerStrategy.Layer layer : layers) {
                        Map<String, String> weightMap = parseKeyValueMap(layer.weight, ",");

                        for (Map.Entry<String, String> entry : weightMap.entrySet()) {
                            AdCandidate adInfo = new AdCandidate();
                            // Name, type and page are set before parsing, so a non-numeric weight
                            // still gives a named candidate, but with weight 1.
                            try {
                                adInfo.name = entry.getKey();
                                adInfo.type = type;
                                adInfo.page = page;
                                adInfo.weight = Integer.parseInt(entry.getValue());
                            } catch (Exception e) {
                                adInfo.weight = 1;
                            }
                            candidates.add(adInfo);
                        }
                    }
                }
            } else {
                Map<String, String> weightMap = parseKeyValueMap(s.weight, ",");

                for (Map.Entry<String, String> entry : weightMap.entrySet()) {
                    AdCandidate adInfo = new AdCandidate();
                    try {
                        adInfo.name = entry.getKey();
                        adInfo.type = type;
                        adInfo.page = page;
                        adInfo.weight = Integer.parseInt(entry.getValue());
                    } catch (Exception e) {
                        adInfo.weight = 1;
                    }
                    candidates.add(adInfo);
                }
            }

            Collections.sort(candidates, new StrategyWeightComparator(this));

            return candidates;
        } catch (Exception e) {
            EwLog.printStackTrace(e);
            return null;
        }
    }

    /**
     * Picks a ready native ad, or null. The device must be available, custom ads must be enabled
     * for type and page, and base strategies must exist for the type. Only networks whose native
     * manager reports ready are eligible, and the previous network is kept while it stays
     * eligible.
     */
    public CustomAdData getCustomAdData(String type, String preAdName, String page) {
        if (!DeviceUtil.isAvailable()) {
            return null;
        }
        if (!AdConfig2.getInstance().isCustomAdEnabled(type, page)) {
            return null;
        }
        if (baseStrategies == null || !baseStrategies.containsKey(type)) {
            return null;
        }

        // Only the base strategy is used here, without the CheckUtil.getMatchedStrategies
        // filtering that getSortedAdWeights applies.
        List<AdCandidate> weightInfo = buildAdWeights(baseStrategies.get(type), type, page);
        if (weightInfo == null || weightInfo.size() == 0) {
            return null;
        }

        List<AdCandidate> customAdList = new ArrayList<>();

        for (int i = 0; i < weightInfo.size(); i++) {
            AdCandidate candidate = weightInfo.get(i);
            if (candidate != null) {
                // "facebook" needs FacebookNativeAdManager to be ready, and "adnative" or "admob"
                // needs AdmobNativeAdManager to be ready. Every other network name is ignored.
                if ("facebook".equals(candidate.name) && FacebookNativeAdManager.getInstance().isReady()) {
                    customAdList.add(candidate);
                }
                if (("adnative".equals(candidate.name) ||
                        "admob".equals(candidate.name)) && AdmobNativeAdManager.getInstance().isReady()) {
                    customAdList.add(candidate);
                }
            }
        }

        // A preAdName that is still eligible short-circuits the weighted pick, so the same source
        // keeps serving.
        if (!TextUtils.isEmpty(preAdName)) {
            for (AdCandidate info : customAdList) {
                if (preAdName.equals(info.name)) {
                    return getCustomAdDataByName(preAdName);
                }
            }
        }

        int totalWeight = 0;
        for (AdCandidate info : customAdList) {
            if (info != null && info.weight > 0) {
                totalWeight += info.weight;
            }
        }

        // When no eligible entry has positive weight, rand stays 0, no running sum exceeds it, and
        // the method returns null.
        int rand = 0;
        if (totalWeight > 0) {
            rand = new Random().nextInt(totalWeight);
        }

        int weightSum = 0;

        for (AdCandidate info : customAdList) {
            if (info != null && info.weight > 0) {
                weightSum = weightSum + info.weight;
                // The pick walks the running weight sum and takes the first entry whose sum
                // exceeds rand, where rand lies in [0, totalWeight). With weights 3 and 5, rand
                // values 0 to 2 pick the first entry and 3 to 7 pick the second.
                if (rand < weightSum) {
                    return getCustomAdDataByName(info.name);
                }
            }
        }

        return null;
    }

    /**
     * Maps a network name to its manager's current native ad data. Any other name, or an empty
     * one, gives null.
     */
    private CustomAdData getCustomAdDataByName(String adName) {
        CustomAdData data = null;
        if (!TextUtils.isEmpty(adName)) {
            switch (adName) {
                case "adnative":
                case "admob":
                    AdmobNativeAdManager manager = AdmobNativeAdManager.getInstance();
                    data = manager.getCustomAdData(manager.getNativeAd());
                    break;
                case "facebook":
                    data = FacebookNativeAdManager.getInstance().getCustomAdData();
                    break;
            }
        }

        return data;
    }

    /**
     * Builds the "fineadboost" self-ad candidate when its adapter for the type reports ready.
     * Video never has a self ad, and a type outside interstitial, native and banner also gives
     * null.
     */
    private AdCandidate createSelfAdData(String type, String page) {
        if ("video".equals(type)) {
            return null;
        }

        AdCandidate adData = new AdCandidate();
        adData.name = "fineadboost";
        adData.type = type;
        adData.page = page;

        EwLog.adLog("AdStrategy", "createSelfAdData", "fineadboost", type, page,
                "start create self of ad");
        // Only interstitial readiness depends on the page. Native and banner adapters are asked
        // without one.
        if ("interstitial".equals(type) && AdManager.interstitialAdapters.get(adData.name).isReady(page)) {
            EwLog.adLog("AdStrategy", "createSelfAdData", "fineadboost", type, page,
                    "ready is true! create self of ad finished");
            return adData;
        }

        if ("native".equals(type) && AdManager.nativeAdapters.get(adData.name).isReady()) {
            EwLog.adLog("AdStrategy", "createSelfAdData", "fineadboost", type, page,
                    "ready is true! create self of ad finished");
            return adData;
        }

        if ("banner".equals(type) && AdManager.bannerAdapters.get(adData.name).isReady()) {
            EwLog.adLog("AdStrategy", "createSelfAdData", "fineadboost", type, page,
                    "ready is true! create self of ad finished");
            return adData;
        }

        EwLog.adLog("AdStrategy", "createSelfAdData", "fineadboost", type, page,
                "has no ad to show！create self of ad finished");
        return null;
    }

    public ClickConfig getInterstitialClickConfig() {
        return interstitialClickConfig;
    }

    public ClickConfig getNativeClickConfig() {
        return nativeClickConfig;
    }

    /**
     * Searches the AdData lists of every type, so a name built for any type counts. Any failure
     * while scanning answers false.
     */
    public boolean containsAdName(String adName) {
        if (TextUtils.isEmpty(adName)) {
            return false;
        }

        try {
            for (Map.Entry<String, List<AdData>> entry : adDataMap.entrySet()) {
                List<AdData> dataList = entry.getValue();
                for (AdData data : dataList) {
                    if (adName.equals(data.name)) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            return false;
        }

        return false;
    }

    /**
     * Returns true when some layer strategy of the type gives adName a positive weight in a layer
     * that is itself enabled. When the strategy has a weight string, only layers it lists with
     * positive weight count. Without one, every layer counts.
     */
    public boolean hasLayerWeight(String type, String adName) {
        List<Strategy> strategys = layerStrategies.get(type);
        for (Strategy s : strategys) {
            if (s instanceof LayerStrategy) {
                LayerStrategy layerStrategy = (LayerStrategy) s;
                Map<String, String> layerWeight = null;
                if (!TextUtils.isEmpty(s.weight)) {
                    layerWeight = parseKeyValueMap(s.weight, ",");
                }

                List<LayerStrategy.Layer> layers = layerStrategy.layers;
                if (layers != null && layers.size() > 0) {
                    for (LayerStrategy.Layer layer : layers) {
                        // With strategy weight "layer1:0,layer2:5", layer1 is skipped and only
                        // layer2's weights are checked for adName.
                        if (layerWeight != null && (!layerWeight.containsKey(layer.name) || Integer.parseInt(layerWeight.get(layer.name)) <= 0)) {
                            continue;
                        }

                        Map<String, String> weightMap = parseKeyValueMap(layer.weight, ",");

                        if (weightMap != null && weightMap.containsKey(adName) && Integer.parseInt(weightMap.get(adName)) > 0) {
                            return true;
                        }
                    }
                }
            }
        }

        return false;
    }

    /**
     * A per-type count of getAdData calls for pages other than "home". It serves as the 1-based
     * position in order lists, so the third such call for a type reads the third name of an order
     * string.
     */
    private Map<String, Integer> orderCounts = new HashMap<>();

    /**
     * Main selection entry point. The order counter is bumped first, then the self ad or a
     * platform ad is chosen. If nothing is found and AdConfig2 allows it, the self ad is tried as
     * a fallback. Exceptions are logged, and whatever was found before them is returned.
     */
    public AdCandidate getAdData(String type, String page, boolean includeSelf) {
        if (EwLog.isDebugMode()) {
            EwLog.adLog("AdStrategy", "getAdData", null, type, page,
                    " includeSelf = " + includeSelf);
        }

        AdCandidate adData = null;
        Integer orderCount = orderCounts.get(type);
        if (orderCount == null) {
            orderCount = 0;
        }

        if (EwLog.isDebugMode()) {
            EwLog.adLog("AdStrategy", "getAdData", null, type, page,
                    " current orderCount = " + (orderCount + 1));
        }

        try {
            // Requests from "home" do not advance the order position. A first-ever call from home
            // therefore leaves the count absent, which the order helpers read as position 1.
            if (!"home".equals(page)) {
                orderCounts.put(type, orderCount + 1);
            }

            // The self ad is considered only when the caller allows it, the type is not video, and
            // AdConfig2 selects it for this type and page.
            boolean isSelf = includeSelf && !"video".equals(type) && AdConfig2.getInstance().isSelfAdSelected(type, page);

            if (isSelf) {
                if (EwLog.isDebugMode()) {
                    EwLog.adLog("AdStrategy", "getAdData", null, type, page,
                            " according to ad_weight, selfAd is selected!");
                }

                adData = createSelfAdData(type, page);

                // When the self ad is selected but not ready, platform ads are tried instead.
                if (adData == null) {
                    if (EwLog.isDebugMode()) {
                        EwLog.adLog("AdStrategy", "getAdData", null, type, page, " self ad has not found, start find platform ad!");
                    }
                    adData = getEffectiveAdData(type, page);
                }
            } else {
                if (EwLog.isDebugMode()) {
                    EwLog.adLog("AdStrategy", "getAdData", null, type, page, " according to ad_weight, Ad is selected!");
                }
                adData = getEffectiveAdData(type, page);
            }

            // A self-ad fallback can follow a failed platform search. After a failed self ad, this
            // tries the self ad a second time.
            if (adData == null && AdConfig2.getInstance().isSelfAdFallback(type, page)) {
                if (EwLog.isDebugMode()) {
                    EwLog.adLog("AdStrategy", "getAdData", null, type, page, " platform ad has not found, start find self ad!");
                }

                adData = createSelfAdData(type, page);
            }

        } catch (Exception e) {
            EwLog.printStackTrace(e);
        }

        if (adData == null) {
            if (EwLog.isDebugMode()) {
                EwLog.adLog("AdStrategy", "getAdData", null, type, page, " has no ad to show！");
            }
        } else {
            if (TextUtils.isEmpty(adData.layerName)) {
                if (EwLog.isDebugMode()) {
                    EwLog.adLog("AdStrategy", "getAdData", null, type, page, " adData of name = " + adData.name + " is selected！");
                }
            } else {
                if (EwLog.isDebugMode()) {
                    EwLog.adLog("AdStrategy", "getAdData", null, type, page, " adData of name = " + adData.name + ", layerName = " + adData.layerName + " is selected！");
                }
            }
        }

        if (adData != null && EwLog.isDebugMode()) {
            EwLog.adLog("AdStrategy", "getAdData", null, type, page, adData.toString());
        }

        return adData;
    }

    /**
     * Needs at least one adapter from AdManager.getEffectiveAdList. Layer strategies take
     * precedence when adStrategyCtrl is not 0; base strategies are used only when that branch is
     * not taken and adStrategyCtrl is not 1.
     */
    private AdCandidate getEffectiveAdData(String type, String page) {
        AdCandidate adInfo = null;

        try {
            List<AdAdapter> list = AdManager.getInstance().getEffectiveAdList(type, page);
            if (list.size() == 0) {
                if (EwLog.isDebugMode()) {
                    EwLog.adLog("AdStrategy", "getEffectiveAdData1", null, type, page, " getEffectiveAdList return size is 0");
                }
                return null;
            }

            if (AdConfig2.getInstance().adStrategyCtrl != 0 && layerStrategies != null && layerStrategies.containsKey(type)) {
                if (EwLog.isDebugMode()) {
                    EwLog.adLog("AdStrategy", "getEffectiveAdData1", null, type, page, " start find layer adData!");
                }
                List<Strategy> layerList = layerStrategies.get(type);
                adInfo = getEffectiveAdFromLayers(layerList, list, type, page);
            } else if (AdConfig2.getInstance().adStrategyCtrl != 1 && baseStrategies != null && baseStrategies.containsKey(type)) {
                if (EwLog.isDebugMode()) {
                    EwLog.adLog("AdStrategy", "getEffectiveAdData1", null, type, page, " start find base adData!");
                }
                // Base strategies go through the same matching and page selection as layers.
                // getEffectiveAdFromLayer tells them apart by their runtime type.
                List<Strategy> baseList = baseStrategies.get(type);
                return getEffectiveAdFromLayers(baseList, list, type, page);
            }
        } catch (Exception e) {
            EwLog.printStackTrace(e);
        }

        return adInfo;
    }

    /**
     * Returns adData unchanged when some adapter has the same name and either has no layer name or
     * the same layer as curLayer. Otherwise it returns null, as it does for a null adData.
     */
    private AdCandidate checkAdEffective(List<AdAdapter> adapterList, AdCandidate adData,
                                           String type, String page, String curLayer) {
        if (adData == null) {
            return null;
        }

        for (AdAdapter a : adapterList) {
            EwLog.adLog("AdStrategy", "checkAdDateEffective", null, type, page,
                    "adAdapter name: " + a.getName() + ", layername: " + a.getLayerName() + " adData name: "
                            + adData.name + ", layerNAME: " + curLayer);
            if (a.getName().equals(adData.name)) {
                if (TextUtils.isEmpty(a.getLayerName()) || (!TextUtils.isEmpty(a.getLayerName()) && a.getLayerName().equals(curLayer))) {
                    if (EwLog.isDebugMode()) {
                        EwLog.adLog("AdStrategy", "checkAdDateEffective", null, type, page,
                                " current layer is " + curLayer + ", adData of name = " + adData.name + ", ad is effective!");
                    }

                    return adData;
                }
            }
        }

        if (EwLog.isDebugMode()) {
            EwLog.adLog("AdStrategy", "checkAdDateEffective", null, type, page, " current layer is "
                    + curLayer + ", adData of name = " + adData.name + ", ad is invalid!");
        }
        return null;
    }

    /**
     * Narrows the list with CheckUtil.getMatchedStrategies, picks one strategy for the page
     * through CheckUtil.getStrategyByPage, and resolves an ad from it. Either step finding nothing
     * gives null.
     */
    private AdCandidate getEffectiveAdFromLayers(List<Strategy> layerList,
                                                   List<AdAdapter> list, String type,
                                                   String page) {
        layerList = CheckUtil.getMatchedStrategies(layerList, type);
        if (layerList == null || layerList.size() == 0) {
            return null;
        }

        Strategy layerStrategy = CheckUtil.getStrategyByPage(layerList, page);

        if (layerStrategy == null) {
            return null;
        }

        return getEffectiveAdFromLayer(list, layerStrategy, type, page);
    }

    /**
     * For a layer strategy, the steps run in this order: a ready bidding ad, the layer chosen by
     * weight, the other layers, and finally the base strategy when adStrategyCtrl is 2. A base
     * strategy resolves in one step with layer "default". The first hit returns with its layer
     * name set.
     */
    private AdCandidate getEffectiveAdFromLayer(List<AdAdapter> list, Strategy layerStrategy,
                                                  String type, String page) {
        AdCandidate adInfo = null;

        try {
            if (layerStrategy instanceof LayerStrategy) {
                if (EwLog.isDebugMode()) {
                    EwLog.adLog("AdStrategy", "getAdData1", null, type, page, " start check facebook bidding ad!");
                }

                // Bidding is checked before any layer, so a ready bidding interstitial always wins
                // here.
                adInfo = getBiddingAdData(type, page);

                if (adInfo != null) {
                    if (EwLog.isDebugMode()) {
                        EwLog.adLog("AdStrategy", "getAdData1", null, type, page, " bidding has ad and adName = " + adInfo.name);
                    }

                    return adInfo;
                }

                if (EwLog.isDebugMode()) {
                    EwLog.adLog("AdStrategy", "getAdData1", null, type, page, " no facebook bidding ad found start check layer weight!");
                }

                // getLayerByWeight may reorder the strategy's layers in place. That changes the
                // order in which the loop below walks them.
                LayerStrategy.Layer layer = getLayerByWeight((LayerStrategy) layerStrategy);
                if (layer == null) {
                    if (EwLog.isDebugMode()) {
                        EwLog.adLog("AdStrategy", "getAdData1", null, type, page, " layer not found!");
                    }
                    return null;
                }

                if (EwLog.isDebugMode()) {
                    EwLog.adLog("AdStrategy", "getAdData1", null, type, page, " current layer is " + layer.name + ", start find adData!");
                }

                adInfo = getLayerAdData(layer, list, type, page);

                if (adInfo != null) {
                    adInfo.layerName = layer.name;
                    return adInfo;
                } else {
                    if (EwLog.isDebugMode()) {
                        EwLog.adLog("AdStrategy", "getAdData1", null, type, page, " current layer is " + layer.name + ", not effective adData is found! start find adData from next layer");
                    }
                }


                List<LayerStrategy.Layer> nextLayers = ((LayerStrategy) layerStrategy).layers;

                // A strategy with a single layer has nothing more to try, so it goes straight to
                // the base fallback check.
                if (nextLayers != null && nextLayers.size() != 1) {
                    // Without strategy weights, every other layer is tried in list order, skipping
                    // the one already tried.
                    if (TextUtils.isEmpty(layerStrategy.weight)) {
                        for (LayerStrategy.Layer l : nextLayers) {
                            if (layer.equals(l)) {
                                continue;
                            }

                            if (EwLog.isDebugMode()) {
                                EwLog.adLog("AdStrategy", "getAdData1", null, type, page,
                                        " current layer is " + l.name + ", start find adData!");
                            }

                            adInfo = getLayerAdData(l, list, type, page);

                            if (adInfo == null) {
                                if (EwLog.isDebugMode()) {
                                    EwLog.adLog("AdStrategy", "getAdData1", null, type, page,
                                            " current layer is " + l.name + ", not effective adData is found! start find adData from next layer");
                                }
                            } else {
                                adInfo.layerName = l.name;
                                return adInfo;
                            }
                        }

                    } else {
                        // With strategy weights, each entry with positive weight names a layer to
                        // try.
                        Map<String, String> weightMap = parseKeyValueMap(layerStrategy.weight, ",");

                        List<Map.Entry<String, String>> weights = new ArrayList<>(weightMap.entrySet());
                        Collections.sort(weights, new LayerWeightComparator(this));

                        LayerStrategy.Layer nextLayer = null;

                        for (Map.Entry<String, String> entry : weightMap.entrySet()) {
                            if (Integer.parseInt(entry.getValue()) <= 0) {
                                continue;
                            }

                            String dataKey = entry.getKey();

                            // the last layer named by this key; without a match the previous one is kept
                            for (LayerStrategy.Layer l : nextLayers) {
                                if (dataKey.equals(l.name)) {
                                    nextLayer = l;
                                }
                            }

                            // equals decides whether nextLayer is the layer already tried, and in
                            // that case it is skipped.
                            if (nextLayer != null && !layer.equals(nextLayer)) {
                                if (EwLog.isDebugMode()) {
                                    EwLog.adLog("AdStrategy", "getAdData1", null, type, page,
                                            " current layer is " + nextLayer.name + ", start find adData!");
                                }

                                adInfo = getLayerAdData(nextLayer, list, type, page);

                                if (adInfo == null) {
                                    if (EwLog.isDebugMode()) {
                                        EwLog.adLog("AdStrategy", "getAdData1", null, type, page,
                                                " current layer is " + nextLayer.name + ", not effective adData is found! start find adData from next layer");
                                    }
                                } else {
                                    adInfo.layerName = nextLayer.name;
                                    return adInfo;
                                }
                            }
                        }
                    }

                } else {
                    if (EwLog.isDebugMode()) {
                        EwLog.adLog("AdStrategy", "getAdData1", null, type, page,
                                " current layer is " + layer.name + ", has no next layer!");
                    }
                }

                // Only adStrategyCtrl 2 lets a failed layer search fall back to the type's base
                // strategies.
                if (AdConfig2.getInstance().adStrategyCtrl == 2 && baseStrategies != null && baseStrategies.containsKey(type)) {
                    if (EwLog.isDebugMode()) {
                        EwLog.adLog("AdStrategy", "getAdData1", null, type, page,
                                " layerList has not effective adData, start find adData from base!");
                    }
                    List<Strategy> baseStrategy = baseStrategies.get(type);
                    adInfo = getEffectiveAdFromLayers(baseStrategy, list, type, page);

                    if (adInfo == null) {
                        if (EwLog.isDebugMode()) {
                            EwLog.adLog("AdStrategy", "getAdData1", null, type, page,
                                    " no effective adData found from base");
                        }
                    }
                } else {
                    if (EwLog.isDebugMode()) {
                        EwLog.adLog("AdStrategy", "getAdData1", null, type, page,
                                " ad_strategy_ctrl = " + AdConfig2.getInstance().adStrategyCtrl + " ,can`t find ad adData from base!");
                    }
                }

            } else {
                if (EwLog.isDebugMode()) {
                    EwLog.adLog("AdStrategy", "getAdData1", null, type, page, " start find adData from base!");
                }

                // A base strategy is not a LayerStrategy, so it is resolved directly against the
                // effective adapters.
                adInfo = getLayerAdData(layerStrategy, list, type, page);

                if (adInfo != null) {
                    adInfo.layerName = "default";
                    return adInfo;
                } else {
                    if (EwLog.isDebugMode()) {
                        EwLog.adLog("AdStrategy", "getAdData1", null, type, page, " this ad is not effective from base");
                    }
                }
            }
        } catch (Exception e) {
            EwLog.printStackTrace(e);
        }

        return adInfo;
    }

    /**
     * Resolves one candidate from a Layer or a BaseStrategy against the effective adapters. It
     * combines order, price, weighted random and a fill pass, returning the first hit or null.
     */
    private AdCandidate getLayerAdData(Strategy strategy, List<AdAdapter> list, String type, String page) {
        if (strategy == null) {
            return null;
        }

        AdCandidate adInfo;

        if (strategy instanceof LayerStrategy.Layer) {
            LayerStrategy.Layer layer = (LayerStrategy.Layer) strategy;
            if (EwLog.isDebugMode()) {
                EwLog.adLog("AdStrategy", "getLayerAdData", null, type, page, " layer.weight = " + layer.weight);
            }

            // Only entries with positive weight take part. A non-numeric weight stops the
            // filtering, and entries added before it are kept.
            Map<String, String> weightMap = parseKeyValueMap(layer.weight, ",");
            Map<String, String> validWeights = new HashMap<>();
            try {
                for (Map.Entry<String, String> entry : weightMap.entrySet()) {
                    if (Integer.parseInt(entry.getValue()) > 0) {
                        validWeights.put(entry.getKey(), entry.getValue());
                    }
                }
            } catch (Exception e) {
                EwLog.printStackTrace(e);
            }

            // The order string lists network names by call position, read through orderCounts.
            String[] orders = null;
            if (!TextUtils.isEmpty(layer.order)) {
                orders = layer.order.split(",");
            }

            if (validWeights.size() == 0) {
                return null;
            }

            for (AdAdapter adapter : list) {
                EwLog.adLog("AdStrategy", "getLayerAdData", null, type, page,
                        "adAdapter name: " + adapter.getName());
            }

            if (EwLog.isDebugMode()) {
                EwLog.adLog("AdStrategy", "getLayerAdData", null, type, page,
                        " ad_flow_ctrl = " + AdConfig2.getInstance().adFlowCtrl);
            }

            // With adFlowCtrl 1, order comes before price, and weight is tried after both.
            // Otherwise price comes first, and then order or weight.
            if (AdConfig2.getInstance().adFlowCtrl == 1) {
                AdCandidate priceAd;
                // Order applies while the call position is within the list. With order "a,b" and
                // count 3, it is over, so only price and weight are tried.
                if (orders != null && (orderCounts.get(type) == null || orders.length >= orderCounts.get(type))) {
                    if (EwLog.isDebugMode()) {
                        EwLog.adLog("AdStrategy", "getLayerAdData", null, type, page,
                                " current layer is " + layer.name + ", find order adData, length of orderArray = "
                                        + orders.length);
                    }

                    AdCandidate orderAd = checkAdEffective(list, getOrderAdDataByWeight(validWeights, orders, type, page), type, page, layer.name);
                    if (orderAd != null) {
                        if (EwLog.isDebugMode()) {
                            EwLog.adLog("AdStrategy", "getLayerAdData", null, type, page,
                                    " current layer is " + layer.name + ", adData of name = " + orderAd.name
                                            + " from order is selected!");
                        }
                        return orderAd;
                    }

                    // An order candidate the adapters cannot serve in this layer falls through to
                    // the price choice.
                    priceAd = getPriceAdData(validWeights, list, type, page, layer.name, layer.order);
                    if (priceAd != null && EwLog.isDebugMode()) {
                        EwLog.adLog("AdStrategy", "getLayerAdData", null, type, page,
                                " current layer is " + layer.name + ", adData of name = " + priceAd.name
                                        + " from price is selected!");
                    }
                } else {
                    if (EwLog.isDebugMode()) {
                        EwLog.adLog("AdStrategy", "getLayerAdData", null, type, page,
                                " current layer is " + layer.name + ", order is over, start find adData from price!");
                    }

                    priceAd = getPriceAdData(validWeights, list, type, page, layer.name, layer.order);
                    if (priceAd != null && EwLog.isDebugMode()) {
                        EwLog.adLog("AdStrategy", "getLayerAdData", null, type, page,
                                " current layer is " + layer.name + ", adData of name = " + priceAd.name
                                        + " from price is selected!");
                    }
                }

                if (priceAd != null) {
                    return priceAd;
                }

                if (EwLog.isDebugMode()) {
                    EwLog.adLog("AdStrategy", "getLayerAdData", null, type, page,
                            " current layer is " + layer.name
                                    + ", has no ad is effective with price! start find ad from weight!");
                }

                // A weighted random pick that is not effective in this layer falls through to the
                // fill pass below.
                AdCandidate weightAd = checkAdEffective(list, getCalculateWeightData(validWeights, type, page), type, page, layer.name);
                if (weightAd != null) {
                    if (EwLog.isDebugMode()) {
                        EwLog.adLog("AdStrategy", "getLayerAdData", null, type, page,
                                " current layer is " + layer.name + ", adData of name = " + weightAd.name
                                        + " from weight is selected!");
                    }
                    return weightAd;
                }
            } else {
                AdCandidate priceAd = getPriceAdData(validWeights, list, type, page, layer.name, layer.order);
                if (priceAd != null) {
                    if (EwLog.isDebugMode()) {
                        EwLog.adLog("AdStrategy", "getLayerAdData", null, type, page,
                                " current layer is " + layer.name + ", adData of name = " + priceAd.name
                                        + " from price is selected!");
                    }
                    return priceAd;
                }

                if (EwLog.isDebugMode()) {
                    EwLog.adLog("AdStrategy", "getLayerAdData", null, type, page,
                            " current layer is " + layer.name + ", has no ad is effective with price!");
                }

                // On this path, order and weight are alternatives. While the order is within range
                // a failed order pick goes straight to fill, and weight is tried only when there
                // is no order or it is over.
                if (orders != null && (orderCounts.get(type) == null || orders.length >= orderCounts.get(type))) {
                    if (EwLog.isDebugMode()) {
                        EwLog.adLog("AdStrategy", "getLayerAdData", null, type, page,
                                " current layer is " + layer.name + ", find order adData, length of orderArray = "
                                        + orders.length);
                    }

                    AdCandidate orderAd = checkAdEffective(list, getOrderAdDataByWeight(validWeights, orders, type, page), type, page, layer.name);
                    if (orderAd != null) {
                        if (EwLog.isDebugMode()) {
                            EwLog.adLog("AdStrategy", "getLayerAdData", null, type, page,
                                    " current layer is " + layer.name + ", adData of name = " + orderAd.name
                                            + " from order is selected!");
                        }
                        return orderAd;
                    }
                } else {
                    if (EwLog.isDebugMode()) {
                        EwLog.adLog("AdStrategy", "getLayerAdData", null, type, page,
                                " current layer is " + layer.name
                                        + ", order is over, start find adData from weight! layer.weight = " + layer.weight);
                    }

                    AdCandidate weightAd = checkAdEffective(list, getCalculateWeightData(validWeights, type, page), type, page, layer.name);
                    if (weightAd != null) {
                        if (EwLog.isDebugMode()) {
                            EwLog.adLog("AdStrategy", "getLayerAdData", null, type, page,
                                    " current layer is " + layer.name + ", adData of name = " + weightAd.name
                                            + " from weight is selected!");
                        }
                        return weightAd;
                    }
                }
            }

            if (EwLog.isDebugMode()) {
                EwLog.adLog("AdStrategy", "getLayerAdData", null, type, page,
                        " current layer is " + layer.name + ", this ad is not effective, start find other fill adData!");
            }

            // The fill pass takes the first network, by WeightListComparator order, that has an
            // adapter in this layer.
            adInfo = getAdWeightData(validWeights, list, type, page, layer.name);
        } else {
            // Base weights are not filtered to positive values here. The order and weight helpers
            // each skip non-positive entries themselves.
            BaseStrategy bs = (BaseStrategy) strategy;
            Map<String, String> weightMap = parseKeyValueMap(bs.weight, ",");

            String[] orders = null;
            if (!TextUtils.isEmpty(bs.order)) {
                orders = bs.order.split(",");
            }

            if (weightMap.size() == 0) {
                if (EwLog.isDebugMode()) {
                    EwLog.adLog("AdStrategy", "getLayerAdData", null, type, page,
                            " current layer is base, no weight found!");
                }
                return null;
            }

            AdCandidate candidate;
            // Same order gate as for layers, but there is no price step for a base strategy.
            if (orders != null && (orderCounts.get(type) == null || orders.length >= orderCounts.get(type))) {
                if (EwLog.isDebugMode()) {
                    EwLog.adLog("AdStrategy", "getLayerAdData", null, type, page,
                            " current layer is base, find order adData, length of orderArray = " + orders.length);
                }
                candidate = getOrderAdDataByWeight(weightMap, orders, type, page);
            } else {
                if (EwLog.isDebugMode()) {
                    EwLog.adLog("AdStrategy", "getLayerAdData", null, type, page,
                            " current layer is base, order is over, start find adData from weight!layer.weight = "
                                    + strategy.weight);
                }
                candidate = getCalculateWeightData(weightMap, type, page);
            }

            if (candidate == null) {
                if (EwLog.isDebugMode()) {
                    EwLog.adLog("AdStrategy", "getLayerAdData", null, type, page,
                            " current layer is base, this ad is not effective, start find other fill adData!");
                }
                adInfo = getAdWeightData(weightMap, list, type, page, "default");
            } else {
                for (AdAdapter adapter : list) {
                    if (adapter.getName() == null && EwLog.isDebugMode()) {
                        EwLog.debug("AdStrategyadAdapter.getName():" + adapter);
                    }

                    // A base candidate is accepted only if an adapter with the same name reports
                    // layer "default". Adapters with no name are logged in debug mode and skipped.
                    if (adapter.getName() != null && adapter.getName().equals(candidate.name) && "default".equals(adapter.getLayerName())) {
                        if (EwLog.isDebugMode()) {
                            EwLog.adLog("AdStrategy", "getLayerAdData", null, type, page,
                                    " current layer is base, adData of name = " + candidate.name + " is selected!");
                        }
                        return candidate;
                    }
                }

                if (EwLog.isDebugMode()) {
                    EwLog.adLog("AdStrategy", "getLayerAdData", null, type, page,
                            " current layer is base, this ad is not effective, start find other fill adData!");
                }
                adInfo = getAdWeightData(weightMap, list, type, page, "default");
            }
        }

        return adInfo;
    }

    /**
     * Weighted random pick among entries with positive weight. Returns null when the total is 0 or
     * below. Entries are walked in the map's iteration order.
     */
    private AdCandidate getCalculateWeightData(Map<String, String> weightMap, String type, String page) {
        if (EwLog.isDebugMode()) {
            EwLog.adLog("AdStrategy", "getCalculateWeightData", null, type, page,
                    " weightValueMap = " + weightMap.toString());
        }

        AdCandidate adInfo = new AdCandidate();
        int weightSum = 0;
        int totalWeight = 0;

        for (Map.Entry<String, String> entry : weightMap.entrySet()) {
            int weight = Integer.parseInt(entry.getValue());
            if (weight > 0) {
                totalWeight += weight;
            }
        }

        if (totalWeight <= 0) {
            return null;
        }

        // With weights a:2 and b:3, the total is 5. rand 0 or 1 picks a, and rand 2 to 4 picks b.
        int rand = new Random().nextInt(totalWeight);
        if (EwLog.isDebugMode()) {
            EwLog.adLog("AdStrategy", "getCalculateWeightData", null, type, page, " ranNum = " + rand);
        }

        for (Map.Entry<String, String> entry : weightMap.entrySet()) {
            int weight = Integer.parseInt(entry.getValue());
            if (weight <= 0) {
                continue;
            }

            weightSum += weight;
            if (weightSum > rand) {
                adInfo.name = entry.getKey();
                adInfo.type = type;
                adInfo.page = page;
                adInfo.weight = weight;

                // a Facebook bidding ad without a loaded ad only starts loading here
                if ("fbidding".equals(adInfo.name) && FacebookBiddingAdapter.getInstance().getPrice() > 0.0F
                        && !FacebookBiddingAdapter.getInstance().isReady()) {
                    FacebookBiddingAdapter.getInstance().loadAd();
                    if (EwLog.isDebugMode()) {
                        EwLog.adLog("AdStrategy", "getCalculateWeightData", null, type, page,
                                " fbidding is selected,start load ad!");
                    }
                    return null;
                }

                if (EwLog.isDebugMode()) {
                    EwLog.adLog("AdStrategy", "getCalculateWeightData", null, type, page,
                            " according to Calculate adName = " + adInfo.name);
                }
                return adInfo;
            }
        }

        return null;
    }

    /**
     * Returns the network at the current order position when it has positive weight in the map,
     * and null otherwise or once the position passes the end. An absent count means position 1.
     */
    private AdCandidate getOrderAdDataByWeight(Map<String, String> weightMap, String[] orders, String type, String page) {
        int orderCount;
        if (orderCounts.get(type) == null) {
            orderCount = 1;
        } else {
            orderCount = orderCounts.get(type);
        }

        AdCandidate adInfo;
        // With orders "a,b,c" and count 2, index 1 gives "b". With count 4, the order is exhausted
        // and the result is null.
        if (orders.length >= orderCount) {
            int index = orderCount - 1;
            if (weightMap.containsKey(orders[index]) && Integer.parseInt(weightMap.get(orders[index])) > 0) {
                adInfo = new AdCandidate();
                adInfo.name = orders[index];
                adInfo.type = type;
                adInfo.weight = Integer.parseInt(weightMap.get(orders[index]));
            } else {
                if (EwLog.isDebugMode()) {
                    EwLog.adLog("AdStrategy", "getOrderAdDataByWeight", null, type, page,
                            " order, weight not contains " + orders[index]);
                }
                adInfo = null;
            }

            if (!"home".equals(page) && EwLog.isDebugMode()) {
                EwLog.adLog("AdStrategy", "getOrderAdDataByWeight", null, type, page,
                        " order, orderCount = " + orderCount + " and the order of ad name = " + orders[index]);
            }
        } else {
            adInfo = null;
        }

        // As in getCalculateWeightData, an unloaded bidding entry with a price starts loading and
        // yields null for this call.
        if (adInfo != null && "fbidding".equals(adInfo.name) && FacebookBiddingAdapter.getInstance().getPrice() > 0.0F
                && !FacebookBiddingAdapter.getInstance().isReady()) {
            FacebookBiddingAdapter.getInstance().loadAd();
            if (EwLog.isDebugMode()) {
                EwLog.adLog("AdStrategy", "getOrderAdDataByWeight", null, type, page,
                        " order, current ad is fbidding, fbidding start load");
            }
            return null;
        }

        return adInfo;
    }

    /**
     * Fill pass that returns the first candidate, by WeightListComparator order, matched by an
     * adapter of the same name and layer. An empty layer name gives null.
     */
    private AdCandidate getAdWeightData(Map<String, String> weightMap, List<AdAdapter> list, String type, String page,
                                        String layerName) {
        if (TextUtils.isEmpty(layerName)) {
            if (EwLog.isDebugMode()) {
                EwLog.adLog("AdStrategy", "getAdWeightData", null, type, page, " layerName = null");
            }
            return null;
        }

        try {
            for (AdCandidate adInfo : getSortedAdList(weightMap, type, page)) {
                for (AdAdapter adapter : list) {
                    // "fineadboost" needs no adapter match and is returned at the first adapter in
                    // the list.
                    if (!"fineadboost".equals(adInfo.name)
                            && (!adapter.getName().equals(adInfo.name) || !layerName.equals(adapter.getLayerName()))) {
                        continue;
                    }

                    if (EwLog.isDebugMode()) {
                        EwLog.adLog("AdStrategy", "getAdWeightData", null, type, page,
                                " AdData filled, name = " + adInfo.name + " layName = " + layerName);
                    }
                    return adInfo;
                }
            }
        } catch (Exception e) {
            EwLog.printStackTrace(e);
        }

        return null;
    }

    /**
     * Chooses the layer to try first. Without strategy weights, layers are sorted in place with
     * LayerComparator and the first is used. Otherwise a layer is drawn by weight. The chosen
     * layer's index is recorded, and any failure gives null.
     */
    private LayerStrategy.Layer getLayerByWeight(LayerStrategy layerStrategy) {
        if (layerStrategy != null && layerStrategy.layers != null && layerStrategy.layers.size() != 0) {
            try {
                String weight = layerStrategy.weight;
                int weightSum = 0;

                if (TextUtils.isEmpty(weight)) {
                    Collections.sort(layerStrategy.layers, new LayerComparator(this));
                    LayerStrategy.Layer layer = layerStrategy.layers.get(0);
                    layer.index = 0;
                    return layer;
                }

                Map<String, String> weightMap = parseKeyValueMap(weight, ",");
                int totalWeight = 0;
                for (Map.Entry<String, String> entry : weightMap.entrySet()) {
                    if (Integer.parseInt(entry.getValue()) <= 0) {
                        continue;
                    }
                    totalWeight += Integer.parseInt(entry.getValue());
                }

                if (totalWeight <= 0) {
                    return null;
                }

                if (EwLog.isDebugMode()) {
                    EwLog.adLog("AdStrategy", "getLayer", null, null, null,
                            " get layer\uff0cweight total = " + totalWeight + " weight = " + weight);
                }

                // With weights layer1:1 and layer2:3, rand 0 gives layer1 and rand 1 to 3 give
                // layer2.
                int rand = new Random().nextInt(totalWeight);
                for (Map.Entry<String, String> entry : weightMap.entrySet()) {
                    int layerWeight = Integer.parseInt(entry.getValue());
                    if (layerWeight <= 0) {
                        continue;
                    }

                    weightSum += layerWeight;
                    // If the drawn key names no layer, the loop goes on. The running sum stays
                    // above rand, so the next positive-weight key that does name a layer is
                    // returned.
                    if (weightSum > rand) {
                        String key = entry.getKey();
                        if (!TextUtils.isEmpty(key)) {
                            for (LayerStrategy.Layer layer : layerStrategy.layers) {
                                if (key.equals(layer.name)) {
                                    layer.index = layerStrategy.layers.indexOf(layer);
                                    return layer;
                                }
                            }
                        }
                    }
                }

                return null;
            } catch (Exception e) {
                EwLog.printStackTrace(e);
                return null;
            }
        }

        return null;
    }

    /**
     * Turns entries with positive weight into candidates sorted with WeightListComparator. An
     * empty or null map gives an empty list.
     */
    private List<AdCandidate> getSortedAdList(Map<String, String> weightMap, String type, String page) {
        List<AdCandidate> list = new ArrayList<>();
        if (weightMap != null && weightMap.size() != 0) {
            for (Map.Entry<String, String> entry : weightMap.entrySet()) {
                if (Integer.parseInt(entry.getValue()) <= 0) {
                    continue;
                }

                AdCandidate adInfo = new AdCandidate();
                try {
                    adInfo.name = entry.getKey();
                    adInfo.type = type;
                    adInfo.page = page;
                    adInfo.weight = Integer.parseInt(entry.getValue());
                } catch (Exception e) {
                    adInfo.weight = 1;
                }
                list.add(adInfo);
            }

            Collections.sort(list, new WeightListComparator(this));
            return list;
        }

        return list;
    }

    /**
     * Collects priced adapters for the layer: each weighted network whose adapter for the type is
     * in the effective list, belongs to this layer and has a price above 0. getAdDataWithPrice
     * then picks among them.
     */
    private AdCandidate getPriceAdData(Map<String, String> weightMap, List<AdAdapter> list, String type, String page,
                                       String layerName, String order) {
        if (TextUtils.isEmpty(layerName)) {
            return null;
        }

        ArrayList<AdAdapter> priceList = new ArrayList<>();
        for (Map.Entry<String, String> entry : weightMap.entrySet()) {
            if ("interstitial".equals(type)) {
                // For interstitials the bidding adapter is added once whenever it has a price,
                // whether or not it is weighted or in the effective list.
                if (FacebookBiddingAdapter.getInstance().getPrice() > 0.0F
                        && !priceList.contains(FacebookBiddingAdapter.getInstance())) {
                    priceList.add(FacebookBiddingAdapter.getInstance());
                }

                InterstitialAdAdapter adapter = AdManager.interstitialAdapters.get(entry.getKey());
                if (adapter != null && list.contains(adapter) && layerName.equals(adapter.getLayerName()) && adapter.getPrice() > 0.0F) {
                    priceList.add(adapter);
                }
            }

            if ("native".equals(type)) {
                NativeAdAdapter adapter = AdManager.nativeAdapters.get(entry.getKey());
                if (adapter != null && list.contains(adapter) && layerName.equals(adapter.getLayerName()) && adapter.getPrice() > 0.0F) {
                    priceList.add(adapter);
                }
            }

            if ("banner".equals(type)) {
                BannerAdAdapter adapter = AdManager.bannerAdapters.get(entry.getKey());
                if (adapter != null && list.contains(adapter) && layerName.equals(adapter.getLayerName()) && adapter.getPrice() > 0.0F) {
                    priceList.add(adapter);
                }
            }

            if ("video".equals(type)) {
                VideoAdAdapter adapter = AdManager.videoAdapters.get(entry.getKey());
                if (adapter != null && list.contains(adapter) && layerName.equals(adapter.getLayerName()) && adapter.getPrice() > 0.0F) {
                    priceList.add(adapter);
                }
            }
        }

        return getAdDataWithPrice(priceList, weightMap, type, page, order);
    }

    /**
     * Picks the highest-priced candidate when there are two or more priced adapters. The list is
     * sorted with AdapterPriceComparator and the first entry's price counts as the top price. Ties
     * are settled by order, then weight. A list of exactly one entry is only logged and gives
     * null, so the caller moves on to order or weight.
     */
    private AdCandidate getAdDataWithPrice(List<AdAdapter> list, Map<String, String> weightMap, String type,
                                           String page, String order) {
        if (EwLog.isDebugMode()) {
            EwLog.adLog("AdStrategy", "getAdDataWithPrice", null, type, page,
                    " the length of ad Array which has price == " + list.size());
        }

        if (list != null && list.size() != 0) {
            AdCandidate adInfo = new AdCandidate();
            Map<String, String> maxPriceMap = new HashMap<>();

            try {
                if (list.size() > 1) {
                    StringBuilder builder = new StringBuilder();
                    for (AdAdapter adapter : list) {
                        builder.append(", adName = ");
                        builder.append(adapter.getName());
                        builder.append(" price = ");
                        builder.append(adapter.getPrice());
                    }

                    if (EwLog.isDebugMode()) {
                        EwLog.adLog("AdStrategy", "getAdDataWithPrice", null, type, page, builder.toString());
                    }

                    Collections.sort(list, new AdapterPriceComparator(this));

                    // Every adapter whose price equals the first entry's price and that is
                    // weighted joins maxPriceMap. The first entry is always included.
                    Float maxPrice = list.get(0).getPrice();
                    maxPriceMap.put(list.get(0).getName(), weightMap.get(list.get(0).getName()));
                    for (AdAdapter adapter : list) {
                        if (adapter.getPrice().floatValue() == maxPrice.floatValue() && weightMap.containsKey(adapter.getName())) {
                            maxPriceMap.put(adapter.getName(), weightMap.get(adapter.getName()));
                        }
                    }

                    if (EwLog.isDebugMode()) {
                        EwLog.adLog("AdStrategy", "getAdDataWithPrice", null, type, page,
                                " the length of maxPriceMap = " + maxPriceMap.size());
                    }

                    if (maxPriceMap.size() == 1) {
                        // A lone top-priced bidding entry starts loading and hands the pick to the
                        // second entry. With more than two entries, the second entry's price ties
                        // are settled the same way.
                        if ("fbidding".equals(list.get(0).getName())) {
                            FacebookBiddingAdapter.getInstance().loadAd();
                            if (EwLog.isDebugMode()) {
                                EwLog.adLog("AdStrategy", "getAdDataWithPrice", null, type, page,
                                        " the only ad is Facebook bidding\uff0cget the second highest priceMap");
                            }

                            if (list.size() > 2) {
                                Float secondPrice = list.get(1).getPrice();
                                Map<String, String> secondPriceMap = new HashMap<>();
                                secondPriceMap.put(list.get(1).getName(), weightMap.get(list.get(1).getName()));
                                for (AdAdapter adapter : list) {
                                    if (adapter.getPrice().floatValue() == secondPrice.floatValue() && weightMap.containsKey(adapter.getName())) {
                                        secondPriceMap.put(adapter.getName(), weightMap.get(adapter.getName()));
                                    }
                                }

                                if (EwLog.isDebugMode()) {
                                    EwLog.adLog("AdStrategy", "getAdDataWithPrice", null, type, page,
                                            " the length of second highest priceMap = " + secondPriceMap.size());
                                }

                                if (secondPriceMap.size() == 1) {
                                    adInfo.name = list.get(1).getName();
                                    adInfo.type = type;
                                    adInfo.page = page;
                                    return adInfo;
                                }

                                return getAdDataWhenPriceIsEqual(secondPriceMap, type, page, order);
                            }

                            // With exactly two priced adapters, the other one is returned
                            // directly.
                            adInfo.name = list.get(1).getName();
                            adInfo.type = type;
                            adInfo.page = page;
                            return adInfo;
                        }

                        adInfo.name = list.get(0).getName();
                        adInfo.type = type;
                        adInfo.page = page;
                        return adInfo;
                    }

                    // When several networks share the top price, the bidding entry is removed so
                    // the tie is settled among the other networks.
                    maxPriceMap.remove("fbidding");
                    return getAdDataWhenPriceIsEqual(maxPriceMap, type, page, order);
                }

                if (list.size() == 1 && EwLog.isDebugMode()) {
                    EwLog.adLog("AdStrategy", "getAdDataWithPrice", null, type, page,
                            " adName = " + list.get(0).getName() + " price = " + list.get(0).getPrice());
                }
            } catch (Exception e) {
                EwLog.printStackTrace(e);
            }

            return null;
        }

        return null;
    }

    /**
     * Settles a price tie. If the order entry at the current call position is one of the tied
     * names, it wins. Otherwise a weighted random pick is made among the tied names.
     */
    private AdCandidate getAdDataWhenPriceIsEqual(Map<String, String> weightMap, String type, String page, String order) {
        AdCandidate adInfo = new AdCandidate();

        if (!TextUtils.isEmpty(order)) {
            String[] orders = order.split(",");
            // With order "a,b,c", count 2 and tied names {b, c}, "b" is returned. With count 4,
            // the order is over and weight decides.
            if (orders.length >= orderCounts.get(type)) {
                if (EwLog.isDebugMode()) {
                    EwLog.adLog("AdStrategy", "getAdDataWhenPriceIsEqual", null, type, page,
                            " current layerOrder = " + orders[orderCounts.get(type) - 1]);
                }

                for (Map.Entry<String, String> entry : weightMap.entrySet()) {
                    if (entry.getKey().equals(orders[orderCounts.get(type) - 1])) {
                        adInfo.name = entry.getKey();
                        adInfo.type = type;
                        adInfo.page = page;
                        return adInfo;
                    }
                }
            } else if (EwLog.isDebugMode()) {
                EwLog.adLog("AdStrategy", "getAdDataWhenPriceIsEqual", null, type, page,
                        " current excess layerOrder is over!");
            }
        } else if (EwLog.isDebugMode()) {
            EwLog.adLog("AdStrategy", "getAdDataWhenPriceIsEqual", null, type, page,
                    " current layerOrder is not found!");
        }

        AdCandidate weightAd = getCalculateWeightData(weightMap, type, page);
        if (weightAd != null && !TextUtils.isEmpty(weightAd.name)) {
            return weightAd;
        }

        return null;
    }

    /**
     * Only interstitials can use bidding, and only once its ad is ready. Any other case gives
     * null.
     */
    private AdCandidate getBiddingAdData(String type, String page) {
        AdCandidate adInfo = new AdCandidate();
        if ("interstitial".equals(type) && FacebookBiddingAdapter.getInstance().isReady()) {
            adInfo.name = FacebookBiddingAdapter.getInstance().getName();
            adInfo.type = type;
            adInfo.page = page;
        }

        if (!TextUtils.isEmpty(adInfo.name)) {
            return adInfo;
        }

        return null;
    }
}
