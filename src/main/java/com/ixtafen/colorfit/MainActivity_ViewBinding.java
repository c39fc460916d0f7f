/*
 * Binds MainActivity's fields to the views of its inflated layout. The constructor fills each
 * field from the source view by id, and unbind sets every one of them back to null. Nothing here
 * attaches listeners; the activity handles clicks itself. Each bound field must be declared in
 * MainActivity with a type that matches the cast used here, and a field added there for binding
 * needs a line in both methods.
 */
package com.ixtafen.colorfit;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixtafen.common.widget.GradientColorStrip;

public class MainActivity_ViewBinding implements Unbinder {
    private MainActivity target;

    /**
     * source must be the root holding every id below; the first missing id throws, leaving the
     * fields before it bound and the rest unset.
     */
    public MainActivity_ViewBinding(MainActivity target, View source) {
        this.target = target;
        // findRequiredViewAsType both finds the view and casts it to the given class, throwing if
        // the view is missing or of another type, so a layout change of widget type shows up here
        // rather than later.
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
        target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'viewPager'", ViewPager.class);
        // Fields bound with findRequiredView are plain Views, so the activity only shows, hides or
        // moves them without a more specific type.
        target.playHome = Utils.findRequiredView(source, R.id.play_home, "field 'playHome'");
        target.moreApp = Utils.findRequiredView(source, R.id.more_app, "field 'moreApp'");
        target.rate = Utils.findRequiredView(source, R.id.rate, "field 'rate'");
        target.noAds = Utils.findRequiredView(source, R.id.no_ads, "field 'noAds'");
        target.play = Utils.findRequiredView(source, R.id.play, "field 'play'");
        target.gallery = Utils.findRequiredView(source, R.id.gallery, "field 'gallery'");
        target.workBench = Utils.findRequiredViewAsType(source, R.id.workBench, "field 'workBench'", ViewGroup.class);
        target.colorPreHolder = Utils.findRequiredViewAsType(source, R.id.colorPreHolder, "field 'colorPreHolder'", ImageView.class);
        target.grid = Utils.findRequiredView(source, R.id.grid, "field 'grid'");
        target.seekbar = Utils.findRequiredViewAsType(source, R.id.seekbar, "field 'seekbar'", SeekBar.class);
        target.seekbarContainer = Utils.findRequiredView(source, R.id.seekbarContainer, "field 'seekbarContainer'");
        target.bgScrollbar = Utils.findRequiredView(source, R.id.bg_scrollbar, "field 'bgScrollbar'");
        target.galleryHome = Utils.findRequiredView(source, R.id.galley_home, "field 'galleryHome'");
        target.viewStub = Utils.findRequiredView(source, R.id.viewStub, "field 'viewStub'");
        target.backward = Utils.findRequiredView(source, R.id.backward, "field 'backward'");
        target.forward = Utils.findRequiredView(source, R.id.forward, "field 'forward'");
        target.reset = Utils.findRequiredView(source, R.id.reset, "field 'reset'");
        target.brushContainer = Utils.findRequiredViewAsType(source, R.id.brushContainer, "field 'brushContainer'", ViewGroup.class);
        target.radioGroup = Utils.findRequiredViewAsType(source, R.id.radioGroup, "field 'radioGroup'", RadioGroup.class);
        // The layout's container id is bound to rootView and must be an
        // InterceptPercentRelativeLayout, or the cast fails.
        target.rootView = Utils.findRequiredViewAsType(source, R.id.container, "field 'rootView'", InterceptPercentRelativeLayout.class);
        target.loading = Utils.findRequiredView(source, R.id.loading, "field 'loading'");
        // penContainer is a RecyclerView, separate from the recyclerView field above.
        target.penContainer = Utils.findRequiredViewAsType(source, R.id.penContainer, "field 'penContainer'", RecyclerView.class);
        target.gradientColorStrip = Utils.findRequiredViewAsType(source, R.id.gradientColorStrip, "field 'gradientColorStrip'", GradientColorStrip.class);
        // endlessFrameLayout must be an EndlessScrollFrameLayout; its field name differs from the
        // id.
        target.endlessScrollFrameLayout = Utils.findRequiredViewAsType(source, R.id.endlessFrameLayout, "field 'endlessScrollFrameLayout'", EndlessScrollFrameLayout.class);
        target.colorPager = Utils.findRequiredViewAsType(source, R.id.colorPager, "field 'colorPager'", ViewPager.class);
        target.indicatorLeftBottom = Utils.findRequiredViewAsType(source, R.id.indicator_left_bottom, "field 'indicatorLeftBottom'", ImageView.class);
        target.indicatorRightBottom = Utils.findRequiredViewAsType(source, R.id.indicator_right_bottom, "field 'indicatorRightBottom'", ImageView.class);
        target.help = Utils.findRequiredView(source, R.id.help, "field 'help'");
        target.bottomHelpContainer = Utils.findRequiredView(source, R.id.bottom_help_container, "field 'bottomHelpContainer'");
        target.endPadder = Utils.findRequiredView(source, R.id.end_padder, "field 'endPadder'");
        target.gestureIndicator = Utils.findRequiredView(source, R.id.gesture_indicator, "field 'gestureIndicator'");
        target.swipeHelp = Utils.findRequiredViewAsType(source, R.id.slide_help, "field 'swipeHelp'", TextView.class);
        target.mask = Utils.findRequiredView(source, R.id.mask, "field 'mask'");
        target.adViewHolder = Utils.findRequiredView(source, R.id.ad_view_holder, "field 'adViewHolder'");
        // The ok button is bound as saveDialogButton, so any other view given the id ok in this
        // layout would clash with it.
        target.saveDialogButton = Utils.findRequiredView(source, R.id.ok, "field 'saveDialogButton'");
        target.dialog = Utils.findRequiredView(source, R.id.dialog, "field 'dialog'");
        // locks holds the views lock3, lock4 and lock5 in that order, so locks[0] is lock3 and
        // locks[2] is lock5; each must exist.
        target.locks = Utils.arrayOf(Utils.findRequiredView(source, R.id.lock3, "field 'locks'"), Utils.findRequiredView(source, R.id.lock4, "field 'locks'"), Utils.findRequiredView(source, R.id.lock5, "field 'locks'"));
    }

    /**
     * Releases every view reference so the activity no longer holds the layout; after this the
     * fields are null, and code running later must not touch them.
     */
    @Override
    public void unbind() {
        MainActivity target = this.target;
        // A second call throws because target is cleared on the first.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.target = null;
            target.recyclerView = null;
            target.viewPager = null;
            target.playHome = null;
            target.moreApp = null;
            target.rate = null;
            target.noAds = null;
            target.play = null;
            target.gallery = null;
            target.workBench = null;
            target.colorPreHolder = null;
            target.grid = null;
            target.seekbar = null;
            target.seekbarContainer = null;
            target.bgScrollbar = null;
            target.galleryHome = null;
            target.viewStub = null;
            target.backward = null;
            target.forward = null;
            target.reset = null;
            target.brushContainer = null;
            target.radioGroup = null;
            target.rootView = null;
            target.loading = null;
            target.penContainer = null;
            target.gradientColorStrip = null;
            target.endlessScrollFrameLayout = null;
            target.colorPager = null;
            target.indicatorLeftBottom = null;
            target.indicatorRightBottom = null;
            target.help = null;
            target.bottomHelpContainer = null;
            target.endPadder = null;
            target.gestureIndicator = null;
            target.swipeHelp = null;
            target.mask = null;
            target.adViewHolder = null;
            target.saveDialogButton = null;
            target.dialog = null;
            target.locks = null;
        }
    }
}
