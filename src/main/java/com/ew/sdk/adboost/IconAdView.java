/*
 * A 60 dp square icon ad that loads through IconAdapter and is positioned by translation inside
 * its parent. A Handler posts IconRefreshTask 5 seconds after the view is attached or regains
 * window focus. Detaching or losing focus removes the pending runs. Click handling and
 * availability checks are static and go straight to IconAdapter.
 */
package com.ew.sdk.adboost;

import android.content.Context;
import android.os.Handler;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ew.sdk.util.DensityUtil;
import com.ew.sdk.util.ViewTransform;
import com.ew.sdk.adboost.core.IconAdapter;
import com.ew.sdk.adboost.listener.AdListener;
import com.ew.sdk.plugin.AppContext;

public class IconAdView extends RelativeLayout {


    public static void adClick() {
    	IconAdapter.adClick();
    }
    
    boolean isReady;
    AdListener adListener;
    final Handler handler = new Handler();
    
    /**
     * One Runnable instance is both posted and removed, so removeCallbacks in stop matches it.
     */
    private final Runnable refreshTask = new IconRefreshTask(this);
    private final IconAdapter iconAdapter = new IconAdapter();

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public IconAdView(Context context) {
        super(context);
        int width = DensityUtil.dpToPx(context, 60);
        int height = DensityUtil.dpToPx(context, 60);
        ViewGroup.LayoutParams params= new ViewGroup.LayoutParams(width, height);
        setLayoutParams(params);
    }

    public static boolean hasIcon() {
        return IconAdapter.hasIcon();
    }

    public void loadAd() {
        isReady = false;
        iconAdapter.setListener(new IconAdCallbacks(this) );
        iconAdapter.loadAd(getContext() );
    }
    
    private void stop() {
        handler.removeCallbacks(refreshTask);
    }

    private void start() {
        // Attach and focus gain can both call this, and each call queues another run; stop removes
        // every pending run of refreshTask.
        handler.postDelayed(refreshTask, 5000);
    }

    /**
     * Sizes are in px. An x or y of -1 means centre; any other y is negated, so a positive y moves
     * the view up. Example: on a 1080x1920 screen with a 180 px icon, x = -1 gives (1080-180)/2 =
     * 450, and y = -1 gives (180-1920)/2 = -870.
     */
    public void showAd(int width, int height, int x, int y) {

        int w = DensityUtil.getScreenWidth(AppContext.context);
        int h = DensityUtil.getScreenHeight(AppContext.context);

        if (y == -1) {
            y = (int) ((height - h) / 2f);
        } else {
            y = - y;
        }

        if (x == -1) {
            x = (int) ((w - width) / 2f);
        }

        ViewTransform.setTranslationX(this, x);
        ViewTransform.setTranslationY(this, y);

        // Relies on layout params already being set, as the constructor does.
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        setLayoutParams(layoutParams);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stop();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        start();
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (hasWindowFocus) {
            start();
        } else {
            stop();
        }
    }
    
    public String getPlacementId() {
        return "icon";
    }
    
    public void destroy() {
    	
    }
}
