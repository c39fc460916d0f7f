/*
 * Binds the gallery row's view holder to its layout. The constructor looks up five views by id,
 * stores only the image in the holder's im field and routes clicks on all five to the holder's
 * single onClick, which must tell the views apart by the View it receives. The binding keeps its
 * own references to each clicked view so that unbind can detach the listeners and clear the image
 * field again, once.
 */
package com.ixtafen.colorfit;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;

public class MainActivity$GalleryAdapter$ViewHolder_ViewBinding implements Unbinder {
    private MainActivity.GalleryAdapter.ViewHolder target;
    private View imView;
    private View deleteView;
    private View printView;
    private View saveView;
    private View shareView;

    public MainActivity$GalleryAdapter$ViewHolder_ViewBinding(final MainActivity.GalleryAdapter.ViewHolder target, View source) {
        this.target = target;
        // findRequiredView throws if the id is missing from the row layout, so every one of these
        // ids must exist in it.
        View view = Utils.findRequiredView(source, R.id.im, "method 'onClick'");
        target.im = Utils.castView(view, R.id.im, "field 'im'", SimpleDraweeView.class);
        this.imView = view;
        // DebouncingOnClickListener drops a second click that arrives before the first has been
        // handled, so a double tap triggers onClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // print, save, delete and share are not stored in the holder; they exist here only to
        // receive the click listener.
        view = Utils.findRequiredView(source, R.id.print, "method 'onClick'");
        this.printView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.save, "method 'onClick'");
        this.saveView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.delete, "method 'onClick'");
        this.deleteView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.share, "method 'onClick'");
        this.shareView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    /**
     * Calling unbind a second time throws, because target is cleared on the first call.
     */
    @Override
    public void unbind() {
        MainActivity.GalleryAdapter.ViewHolder target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            // target is cleared first, so the binding counts as released even though the later
            // steps still run.
            this.target = null;
            target.im = null;
            this.imView.setOnClickListener(null);
            this.imView = null;
            this.printView.setOnClickListener(null);
            this.printView = null;
            this.saveView.setOnClickListener(null);
            this.saveView = null;
            this.deleteView.setOnClickListener(null);
            this.deleteView = null;
            this.shareView.setOnClickListener(null);
            this.shareView = null;
        }
    }
}
