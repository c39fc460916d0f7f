/*
 * Connects SaveExitDialog's views to its fields and click handler. The constructor finds
 * adViewHolder and wires both the ok and no buttons to the dialog's single onClick, which has to
 * tell them apart by the clicked view. Each listener is debouncing, so rapid repeated taps are
 * filtered. unbind clears the field and both listeners and can run only once per binding.
 */
package com.ixtafen.colorfit;

import android.view.View;
import android.view.ViewGroup;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class SaveExitDialog_ViewBinding implements Unbinder {
  private SaveExitDialog target;

  private View okButton;

  private View noButton;

  public SaveExitDialog_ViewBinding(SaveExitDialog target, View source) {
    this.target = target;

    target.adViewHolder = Utils.findRequiredViewAsType(source, R.id.ad_view_holder, "field 'adViewHolder'", ViewGroup.class);
    View view;
    view = Utils.findRequiredView(source, R.id.ok, "method 'onClick'");
    okButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.no, "method 'onClick'");
    noButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
  }

  @Override
  public void unbind() {
    SaveExitDialog target = this.target;
    // A second unbind fails at this point, because the target was nulled by the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.adViewHolder = null;

    okButton.setOnClickListener(null);
    okButton = null;
    noButton.setOnClickListener(null);
    noButton = null;
  }
}
