/*
 * Acts as a ViewPager.OnPageChangeListener under a project-local name.
 */
package com.ixtafen.colorfit;

import android.support.v4.view.ViewPager;

public interface PageChangeListener extends ViewPager.OnPageChangeListener{

}
