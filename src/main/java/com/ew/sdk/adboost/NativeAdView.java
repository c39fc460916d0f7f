/*
 * A 320 by 250 dp layout that loads and shows a native ad through NativeAdapter and reports to an
 * AdListener. loadAd attaches a NativeAdCallbacks bound to this view before loading, and showAd
 * hands display to the adapter.
 */
package com.ew.sdk.adboost;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ew.sdk.util.DensityUtil;
import com.ew.sdk.util.EwLog;
import com.ew.sdk.adboost.core.NativeAdapter;
import com.ew.sdk.adboost.listener.AdListener;

public class NativeAdView extends RelativeLayout {

    private final NativeAdapter nativeAdapter = new NativeAdapter();

    AdListener adListener;

    public NativeAdView(Context context) {
        super(context);

        int width = DensityUtil.dpToPx(context, 320);
        int height = DensityUtil.dpToPx(context, 250);
        ViewGroup.LayoutParams params= new ViewGroup.LayoutParams(width, height);
        setLayoutParams(params);
        
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd() {
        nativeAdapter.setListener(new NativeAdCallbacks(this));
        nativeAdapter.loadAd();
    }

    /**
     * Calls onAdShow each time the window becomes visible, so one ad can report several shows.
     * Listener exceptions are logged so they do not escape this view callback.
     */
    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);

        if (visibility == View.VISIBLE) {

            try {
                if (adListener != null) {
                	adListener.onAdShow();
                }
            } catch (Exception exe) {
                EwLog.logException(exe);
            }

        }
    }
    
    public void showAd() {
        if (nativeAdapter != null) {
        	nativeAdapter.show();
        }
    }

    public void destroy() {
    	
    }
    
    public String getPlacementId() {
        return "native";
    }
}
