/*
 * Describes ad slot sizes in dp and converts them to pixels for a given Context. Fixed sizes scale
 * by the screen density. ADAPTIVE uses width -1 and height -2 as markers, so toWidthPx yields
 * MATCH_PARENT and toHeightPx picks a banner height from the shorter screen side.
 */
package com.ew.sdk.adboost;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.ViewGroup;

import com.ew.sdk.util.DensityUtil;

public final class AdSize2 {
	
	public static final AdSize2 BANNER = new AdSize2(320, 50);
	/**
	 * Width -1 and height -2 are markers, not dp; any size sharing either value takes the adaptive
	 * branch in toWidthPx or toHeightPx.
	 */
	public static final AdSize2 ADAPTIVE = new AdSize2(-1, -2);
	public static final AdSize2 MEDIUM_RECTANGLE = new AdSize2(320, 250);
	
    private final int width;
    private final int height;
    
    private AdSize2(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Uses the shorter screen side, so rotation does not change the result. Example: 1080 px at
     * density 3 is 360 dp, which gives 50 dp, returned as 150 px. 800 dp gives 90 dp, and anything
     * under 320 dp keeps 50.
     */
    private static int computeAdaptiveHeight(Context context) {
        
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();

        int width;
        if(metrics.widthPixels > metrics.heightPixels){
            width = metrics.heightPixels;
        }else{
            width = metrics.widthPixels;
        }
        
        int dWidth = (int) (width / metrics.density);
        int dHeight = 50;
        
        if (dWidth >= 320 && dWidth < 468) {
            dHeight = 50;
        }
        
        if (dWidth >= 468 && dWidth < 728) {
            dHeight = 60;
        }
        
        if (dWidth >= 728) {
            dHeight = 90;
        }
        
        return (int) (dHeight * metrics.density);
    }
    
	public int toHeightPx(Context context) {
        if (height == AdSize2.ADAPTIVE.height) {
            return computeAdaptiveHeight(context);
        } else {
            return (int) (height * DensityUtil.getDensity(context));
        }
    }

    public int toWidthPx(Context context) {
        if (width == AdSize2.ADAPTIVE.width) {
            return ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
            return (int) (width * DensityUtil.getDensity(context));
        }
    }
}
