/*
 * Holds one shared IconAdView and, for each Activity, a transparent full-screen RelativeLayout
 * added to the window's decor view. The layouts are kept in a SparseArray keyed by the Activity's
 * hashCode. onCreate and onDestroy add and remove that layout. showIcon loads the icon, moves it
 * into the given Activity's layout and positions it, and hideIcon detaches it. The instance is a
 * lazily built singleton held by a nested holder class.
 */
package com.ew.sdk.adboost;

import android.app.Activity;
import android.graphics.Color;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ew.sdk.util.EwLog;
import com.ew.sdk.adboost.listener.AdListener;
import com.ew.sdk.adboost.listener.IconAdListener;
import com.ew.sdk.plugin.AppContext;

public final class IconManager {

    /**
     * onCreate adds a key only when it is absent, so repeat calls for one Activity reuse its
     * layout.
     */
    private final SparseArray<RelativeLayout> iconLayoutMap = new SparseArray<>();
    private IconAdView adIcon;
    IconAdListener adListener;

    private IconManager() {

    }

    private static class IconHolder {
        private static final IconManager INSTANCE = new IconManager();
    }

    public static IconManager getInstance() {
        return IconHolder.INSTANCE;
    }

    public void onCreate(Activity activity) {
        int hashCode = activity.hashCode();
        if (iconLayoutMap.indexOfKey(hashCode) < 0) {
            RelativeLayout relativeLayout = new RelativeLayout(activity);
            relativeLayout.setBackgroundColor(Color.TRANSPARENT);
            relativeLayout.setGravity(Gravity.BOTTOM);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            ((ViewGroup) activity.getWindow().getDecorView()).addView(relativeLayout, params);
            iconLayoutMap.put(hashCode, relativeLayout);
        }
    }

    public void onDestroy(Activity activity) {
        int hashCode = activity.hashCode();
        // Children, including the shared icon, are removed and the layout is detached from the
        // decor view before the key is dropped.
        if (iconLayoutMap.indexOfKey(hashCode) > -1) {
            RelativeLayout layout = iconLayoutMap.get(hashCode);
            layout.removeAllViews();

            if (layout.getParent() != null) {
                ((ViewGroup) layout.getParent()).removeView(layout);
            }

            iconLayoutMap.remove(hashCode);
        }
    }

    /**
     * Needs a prior onCreate for the same Activity; otherwise the lookup returns null, addView
     * throws, and the catch logs it. The icon is created once with the application context and
     * reloaded on every call. w, h, x and y go to IconAdView.showAd.
     */
    public void showIcon(Activity activity, int w, int h, int x, int y, IconAdListener adListener) {
        try {
            EwLog.logEvent("adboost", "icon", null, "showIcon");
            this.adListener = adListener;
            if (activity == null) {
                return;
            }

            if (adIcon == null) {
                adIcon = new IconAdView(AppContext.context);
                adIcon.setAdListener(createListener());
            }

            adIcon.loadAd();
            int hashCode = activity.hashCode();
            RelativeLayout relativeLayout = iconLayoutMap.get(hashCode);
            // Detached first, so a second showIcon without hideIcon moves the icon here.
            clearIcon();
            relativeLayout.addView(adIcon);
            adIcon.showAd(w, h, x, y);

        } catch (Exception e) {
            EwLog.logError("showIcon e", e);
        }
    }

    private AdListener createListener() {
        return new IconManagerCallbacks(this);
    }

    public void hideIcon() {
        clearIcon();
    }

    private void clearIcon() {
        if (adIcon != null) {
            if (adIcon.getParent() != null) {
                ViewGroup parent = (ViewGroup) adIcon.getParent();
                if (parent != null) {
                    parent.removeView(adIcon);
                }
            }
        }
    }

    public boolean hasIcon() {
        try {
            return IconAdView.hasIcon();
        } catch (Exception e) {
            EwLog.logError("hasIcon error", e);
            return false;
        }
    }

}
