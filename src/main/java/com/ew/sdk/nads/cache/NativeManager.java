/*
 * Manages the single current native ad across activities. attachLayout adds a transparent
 * full-size RelativeLayout overlay to an activity, keyed by its hash code, and showNative places
 * the chosen ad view in that overlay. fetchNative and postLayout instead let a caller's own
 * container host the ad through LayoutRunnable. currentAd is the shared state: each show or fetch
 * that finds an ad first releases the previous one and removes its view from its parent, while
 * hideNative, showCurrent and closeNative act on whichever ad is current. showNative does nothing
 * for an activity until attachLayout has run for it, and detachLayout removes that overlay again.
 */
package com.ew.sdk.nads.cache;

import android.app.Activity;
import android.graphics.Color;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ew.sdk.ads.common.AdCommonConfig;
import com.ew.sdk.ads.common.AdSize;
import com.ew.sdk.nads.AdManager;
import com.ew.sdk.nads.adapter.AdAdapter;
import com.ew.sdk.nads.adapter.NativeAdapter;
import com.ew.sdk.nads.adapter.vungle.VungleNativeAdapter;
import com.ew.sdk.nads.manager.AdCtrlManager;
import com.ew.sdk.nads.manager.ConflictRuleChecker;
import com.ew.sdk.plugin.AppContext2;
import com.ew.sdk.util.EwLog;
import com.ew.sdk.util.ViewTransform;

public final class NativeManager {
    /**
     * One overlay per activity, keyed by Activity.hashCode(); detachLayout removes the entry.
     */
    private SparseArray<RelativeLayout> layouts = new SparseArray<>(2);
    /**
     * The ad last taken by fetchNative or showNative; null after releaseCurrent or closeNative.
     */
    private NativeAdapter currentAd;

    private NativeManager() {
    }

    public static NativeManager getInstance() {
        return SingletonHolder.instance;
    }

    public void attachLayout(Activity activity) {
        int hash = activity.hashCode();
        // A second attach for the same activity does nothing, so each activity gets only one
        // overlay.
        if (layouts.indexOfKey(hash) < 0) {
            RelativeLayout layout = new RelativeLayout(activity.getApplicationContext());
            layout.setBackgroundColor(Color.TRANSPARENT);
            layout.setGravity(Gravity.BOTTOM);
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            ViewGroup content;
            // With useContentView the overlay sits inside the app's content area; otherwise it is
            // added to the window's decor view and covers the whole window.
            if (AdCommonConfig.useContentView) {
                content = (ViewGroup) activity.findViewById(android.R.id.content);
            } else {
                content = (ViewGroup) activity.getWindow().getDecorView();
            }
            content.addView(layout, lp);
            layouts.put(hash, layout);
        }
    }

    public void detachLayout(Activity activity) {
        int hash = activity.hashCode();
        if (layouts.indexOfKey(hash) > -1) {
            RelativeLayout layout = layouts.get(hash);
            // The ad views are cleared first so that they have no parent and can be added
            // elsewhere later.
            layout.removeAllViews();
            if (layout.getParent() != null) {
                ((ViewGroup) layout.getParent()).removeView(layout);
            }
            layouts.remove(hash);
        }
    }

    public void postLayout(final ViewGroup v, final int type, final String page) {
        if (v != null) {
            // Posting defers the layout until the view's queue runs, which gives the container
            // time to be measured.
            v.post(new LayoutRunnable(this, v,type,page));
        }
    }

    public void showCurrent() {
        // Only an ad whose view is still attached is made visible; a released ad has no parent and
        // is skipped.
        if ((currentAd != null) && (currentAd.getAdView() != null) && (currentAd.getAdView().getParent() != null)) {
            currentAd.getAdView().setVisibility(View.VISIBLE);
            // Vungle native ads need their own visibility flag set as well as the view's
            // visibility.
            if (currentAd instanceof VungleNativeAdapter) {
                if (((VungleNativeAdapter) currentAd).vungleNativeAd != null) {
                    ((VungleNativeAdapter) currentAd).vungleNativeAd.setAdVisibility(true);
                }
            }
        }
    }

    public void showNative(Activity activity, int x, int y, int w, int h,String page) {
        // Does nothing unless attachLayout has already run for this activity.
        if (activity != null && layouts.indexOfKey(activity.hashCode()) >= 0) {
            AdAdapter adapter = AdCtrlManager.getInstance().getAdAdapter("native",page);
            if (adapter != null) {
                // The previous ad is released before currentAd is replaced, which removes its view
                // from its parent.
                releaseCurrent();
                NativeAdapter nativeAdapter = (NativeAdapter) adapter;
                currentAd = nativeAdapter;
                nativeAdapter.getAdData().page = page;
                if (EwLog.isDebug()) {
                    EwLog.logAdState("NativeManager","showNative",nativeAdapter.getAdData().name,nativeAdapter.getAdData().type,nativeAdapter.getAdData().page,"will show");
                }
                final View v = currentAd.getAdView();
                if (v == null) {
                    // currentAd has already been replaced at this point, so an ad without a view
                    // stays current but is not shown.
                    return;
                }
                attachLayout(activity);
                final RelativeLayout layout = layouts.get(activity.hashCode());
                if (layout == null) {
                    return;
                }
                layout.addView(v);
                try {
                    currentAd.showAd(x, y, w, h,page);
                } catch (Exception e) {
                    EwLog.logException(e);
                }
                // When the conflict check fails, the ad is still added and shown but set to GONE,
                // so a later showCurrent can make it visible.
                if (!ConflictRuleChecker.getInstance().checkConflict("native", page)) { //native是否能在  当前展示页展示
                    v.setVisibility(View.GONE);
                } else {
                    v.setVisibility(View.VISIBLE);
                }

                //通知互斥控制器，有native显示了
                AdManager.getInstance().mutexHide(currentAd.getAdData());
            }
        }
    }

    public NativeAdapter fetchNative(String page) {
        AdAdapter adapter = AdCtrlManager.getInstance().getAdAdapter("native", page);
        if (adapter != null) {
            // As in showNative, the previous ad is released before the new one is returned; a null
            // adapter leaves the current ad in place.
            releaseCurrent();
            currentAd = (NativeAdapter) adapter;
            return currentAd;
        }
        return null;
    }

    /**
     * Scales a 320x250 dp ad view to the target size and shifts it by half the size difference.
     * Example: at density 2 the ad is 640x500 px. A 1080x600 target has ratio 1.8, which is above
     * 1.28, so scale is 600/500 = 1.2. The translation is 220 px in x and 50 px in y.
     */
    public void fitAdView(View view, int viewW, int viewH) {
        float adWidth = 320f;
        float adHeight = 250f;
        // The int casts drop any fraction of a pixel.
        adWidth = (int) (adWidth * AdSize.density);
        adHeight = (int) (adHeight * AdSize.density);

        // Only existing layout params are resized; a view without params keeps its own size.
        if (view.getLayoutParams() != null) {
            ViewGroup.LayoutParams adViewParams = view.getLayoutParams();
            adViewParams.width = (int) adWidth;
            adViewParams.height = (int) adHeight;
        }

        float matchScale;
        if ((adWidth * 1.0f) / (adHeight * 1.0f) < (viewW * 1.0f) / (viewH * 1.0f)) {
            matchScale = viewH / adHeight;
        } else {
            matchScale = viewW / adWidth;
        }
        float trY = (adHeight - viewH) / 2;
        float trX = (adWidth - viewW) / 2;

        ViewTransform.setTranslationX(view, -trX);
        ViewTransform.setTranslationY(view, -trY);
        ViewTransform.setScaleX(view, matchScale);
        ViewTransform.setScaleY(view, matchScale);
        ViewTransform.setRotation(view,0);
        // Each fit also asks for another native ad to be cached.
        getInstance().cacheNative();
    }

    /**
     * 调用缓存
     */
    public void cacheNative() {
        EwLog.debug("NGAds_NativeManager_cacheNative");
        // "native" is passed as both the ad type and the page.
        AdManager.getInstance().postCacheRequest("native", "native");
    }

    public void hideNative() {
        try {
            if (currentAd != null) {
                ViewGroup v = (ViewGroup) currentAd.getAdView();
                if (v != null) {
                    // View changes must run on the main thread, so the hide goes through
                    // AppContext2.activity's UI thread and takes effect later.
                    AppContext2.activity.runOnUiThread(new HideViewRunnable(this, v));
                }
                if (currentAd instanceof VungleNativeAdapter) {
                    if (((VungleNativeAdapter) currentAd).vungleNativeAd != null) {
                        ((VungleNativeAdapter) currentAd).vungleNativeAd.setAdVisibility(false);
                    }
                }
            }
        } catch (Exception e) {
            EwLog.logError("hide native failed", e);
        }
    }

    public void closeNative() {
        try {
            if (currentAd != null) {
                // The listener is told about the close before the view is removed.
                currentAd.listener.onAdClosed(currentAd.getAdData());
            }
            // Runs even with no current ad, leaving currentAd null.
            releaseCurrent();
        } catch (Exception e) {
            EwLog.logException(e);
        }
    }

    private void releaseCurrent() {
        if (currentAd != null) {
            ViewGroup v = (ViewGroup) currentAd.getAdView();
            if (v != null) {
                if (v.getParent() != null) {
                    ((ViewGroup) v.getParent()).removeView(v);
                }
            }
            // Vungle ads are told to finish displaying because their view has just been removed.
            if (currentAd instanceof VungleNativeAdapter) {
                if (((VungleNativeAdapter) currentAd).vungleNativeAd != null) {
                    ((VungleNativeAdapter) currentAd).vungleNativeAd.finishDisplayingAd();
                }
            }
        }
        currentAd = null;
    }

    /**
     * The instance is created once, by JVM class initialisation, when getInstance first reads this
     * holder.
     */
    private static class SingletonHolder {
        private static final NativeManager instance = new NativeManager();
    }
}
