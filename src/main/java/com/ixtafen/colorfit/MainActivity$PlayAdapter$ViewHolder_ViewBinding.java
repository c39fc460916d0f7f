/*
 * Binds the play-list row's view holder to its layout. im is both stored and given a click
 * listener that forwards to the holder's onClick, while video, vip, title and bg are only stored.
 * unbind clears all five fields and the listener, and may be called only once.
 */
package com.ixtafen.colorfit;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;

public class MainActivity$PlayAdapter$ViewHolder_ViewBinding implements Unbinder {
    private MainActivity.PlayAdapter.ViewHolder target;
    private View imView;

    public MainActivity$PlayAdapter$ViewHolder_ViewBinding(final MainActivity.PlayAdapter.ViewHolder target, View source) {
        this.target = target;
        View view = Utils.findRequiredView(source, R.id.im, "field 'im' and method 'onClick'");
        target.im = Utils.castView(view, R.id.im, "field 'im'", SimpleDraweeView.class);
        this.imView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // video, vip and bg are required and throw if absent, but title uses plain findViewById,
        // so a layout without that id leaves title null and the holder must allow for it.
        target.video = Utils.findRequiredView(source, R.id.video, "field 'video'");
        target.vip = Utils.findRequiredView(source, R.id.vip, "field 'vip'");
        target.title = source.findViewById(R.id.title);
        target.bg = Utils.findRequiredView(source, R.id.bg, "field 'bg'");
    }

    @Override
    public void unbind() {
        // A second unbind throws, since target is already null after the first.
        MainActivity.PlayAdapter.ViewHolder target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.target = null;
            target.im = null;
            target.video = null;
            target.vip = null;
            target.title = null;
            target.bg = null;
            this.imView.setOnClickListener(null);
            this.imView = null;
        }
    }
}
