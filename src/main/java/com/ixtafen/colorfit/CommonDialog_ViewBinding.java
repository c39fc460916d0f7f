/*
 * Binds views from a dialog layout onto fields of a CommonDialog and sends clicks on a set of
 * buttons to its single onClick method. The constructor searches the given root view once and
 * fills the fields. It keeps each clickable view it finds in a private field so that unbind can
 * remove that view's listener. unbind then nulls the dialog's fields and its own. Each binding
 * must be unbound at most once; a second call throws.
 */
package com.ixtafen.colorfit;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class CommonDialog_ViewBinding implements Unbinder {
  /**
   * Dialog whose fields are filled; set to null by unbind, and that null is what marks the binding
   * as already cleared.
   */
  private CommonDialog target;

  /**
   * Each of these View fields holds a clickable view only so unbind can detach its listener; a
   * field stays null when the layout has no view with that id.
   */
  private View closeView;
  private View purchasePriceView;
  private View noAdPriceView;
  private View actionView;
  private View googlePlusView;
  private View instagramView;
  private View twitterView;
  private View facebookView;
  private View moreView;
  private View noView;
  private View yesView;
  private View shareView;
  private View scoreView;
  private View rateView;
  private View newView;
  private View continueView;
  private View feedbackView;
  private View retryView;
  private View playView;
  private View countDownPlayView;
  private View helpCloseView;

  /**
   * Views looked up with findViewById or the optional helpers end up null when absent. Only title
   * and container are required, and a missing one makes the constructor throw.
   */
  public CommonDialog_ViewBinding(final CommonDialog target, View source) {
    this.target = target;

    View view;
    // Assigned straight from findViewById with no type check, so progressBar may be null.
    target.progressBar = source.findViewById(R.id.progressBar);
    view = source.findViewById(R.id.close);
    target.close = view;
    if (view != null) {
      closeView = view;
      // ButterKnife's debouncing listener drops a click that comes before the re-enable posted by
      // the previous accepted click has run, so a quick double tap reaches onClick once.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          // Every listener in this constructor forwards to the same target.onClick, which must
          // tell the buttons apart by the view it receives.
          target.onClick(p0);
        }
      });
    }
    view = source.findViewById(R.id.purchase_all_pattern_price);
    // castView returns null for a missing view but throws if the view is not a TextView, so a
    // present view of the wrong type fails here.
    target.purchaseAllPatternPrice = Utils.castView(view, R.id.purchase_all_pattern_price, "field 'purchaseAllPatternPrice'", TextView.class);
    if (view != null) {
      purchasePriceView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    }
    target.purchaseAllPatternDescription = Utils.findOptionalViewAsType(source, R.id.purchase_all_pattern_description, "field 'purchaseAllPatternDescription'", TextView.class);
    target.shareContainer = source.findViewById(R.id.shareContainer);
    target.viewAnimator = Utils.findOptionalViewAsType(source, R.id.viewAnimator, "field 'viewAnimator'", ViewAnimator.class);
    target.countDownTextView = Utils.findOptionalViewAsType(source, R.id.countDown, "field 'countDownTextView'", TextView.class);
    // The required lookups throw IllegalStateException when the id is missing, so every layout
    // bound here must contain title and container.
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", ImageView.class);
    target.stubContainer = Utils.findRequiredView(source, R.id.container, "field 'stubContainer'");
    view = source.findViewById(R.id.no_ad_price);
    target.noAdPrice = Utils.castView(view, R.id.no_ad_price, "field 'noAdPrice'", TextView.class);
    if (view != null) {
      noAdPriceView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    }
    target.noAdDescription = Utils.findOptionalViewAsType(source, R.id.no_ad_description, "field 'noAdDescription'", TextView.class);
    target.rewardImage = Utils.findOptionalViewAsType(source, R.id.rewardImage, "field 'rewardImage'", ImageView.class);
    target.missionImage = Utils.findOptionalViewAsType(source, R.id.missionImage, "field 'missionImage'", ImageView.class);
    target.textView = Utils.findOptionalViewAsType(source, R.id.text, "field 'textView'", TextView.class);
    view = source.findViewById(R.id.action);
    target.action = Utils.castView(view, R.id.action, "field 'action'", TextView.class);
    if (view != null) {
      actionView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    }
    // From here on the views get only a click listener and no field on the dialog; the dialog sees
    // them only through onClick.
    view = source.findViewById(R.id.google_plus);
    if (view != null) {
      googlePlusView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    }
    view = source.findViewById(R.id.instagram);
    if (view != null) {
      instagramView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    }
    view = source.findViewById(R.id.twitter);
    if (view != null) {
      twitterView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    }
    view = source.findViewById(R.id.facebook);
    if (view != null) {
      facebookView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    }
    view = source.findViewById(R.id.more);
    if (view != null) {
      moreView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    }
    view = source.findViewById(R.id.no);
    if (view != null) {
      noView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    }
    view = source.findViewById(R.id.yes);
    if (view != null) {
      yesView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    }
    view = source.findViewById(R.id.share);
    if (view != null) {
      shareView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    }
    view = source.findViewById(R.id.score);
    if (view != null) {
      scoreView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    }
    view = source.findViewById(R.id.rate);
    if (view != null) {
      rateView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    }
    view = source.findViewById(R.id.new_);
    if (view != null) {
      newView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    }
    view = source.findViewById(R.id.continue_);
    if (view != null) {
      continueView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    }
    view = source.findViewById(R.id.feedback);
    if (view != null) {
      feedbackView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    }
    view = source.findViewById(R.id.retry);
    if (view != null) {
      retryView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    }
    view = source.findViewById(R.id.play);
    if (view != null) {
      playView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    }
    view = source.findViewById(R.id.countDownPlay);
    if (view != null) {
      countDownPlayView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    }
    view = source.findViewById(R.id.help_close);
    if (view != null) {
      helpCloseView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    }
  }

  @Override
  public void unbind() {
    CommonDialog target = this.target;
    // Guards against a second unbind, which would otherwise run on a null target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first so that any later unbind call fails at the guard above.
    this.target = null;

    // Nulling the dialog's fields drops its references to the layout's views once the binding
    // ends.
    target.progressBar = null;
    target.close = null;
    target.purchaseAllPatternPrice = null;
    target.purchaseAllPatternDescription = null;
    target.shareContainer = null;
    target.viewAnimator = null;
    target.countDownTextView = null;
    target.title = null;
    target.stubContainer = null;
    target.noAdPrice = null;
    target.noAdDescription = null;
    target.rewardImage = null;
    target.missionImage = null;
    target.textView = null;
    target.action = null;

    // Removing the listeners stops the views from keeping the anonymous listeners, and through
    // them the dialog, reachable. The local field is then cleared too.
    if (closeView != null) {
      closeView.setOnClickListener(null);
      closeView = null;
    }
    if (purchasePriceView != null) {
      purchasePriceView.setOnClickListener(null);
      purchasePriceView = null;
    }
    if (noAdPriceView != null) {
      noAdPriceView.setOnClickListener(null);
      noAdPriceView = null;
    }
    if (actionView != null) {
      actionView.setOnClickListener(null);
      actionView = null;
    }
    if (googlePlusView != null) {
      googlePlusView.setOnClickListener(null);
      googlePlusView = null;
    }
    if (instagramView != null) {
      instagramView.setOnClickListener(null);
      instagramView = null;
    }
    if (twitterView != null) {
      twitterView.setOnClickListener(null);
      twitterView = null;
    }
    if (facebookView != null) {
      facebookView.setOnClickListener(null);
      facebookView = null;
    }
    if (moreView != null) {
      moreView.setOnClickListener(null);
      moreView = null;
    }
    if (noView != null) {
      noView.setOnClickListener(null);
      noView = null;
    }
    if (yesView != null) {
      yesView.setOnClickListener(null);
      yesView = null;
    }
    if (shareView != null) {
      shareView.setOnClickListener(null);
      shareView = null;
    }
    if (scoreView != null) {
      scoreView.setOnClickListener(null);
      scoreView = null;
    }
    if (rateView != null) {
      rateView.setOnClickListener(null);
      rateView = null;
    }
    if (newView != null) {
      newView.setOnClickListener(null);
      newView = null;
    }
    if (continueView != null) {
      continueView.setOnClickListener(null);
      continueView = null;
    }
    if (feedbackView != null) {
      feedbackView.setOnClickListener(null);
      feedbackView = null;
    }
    if (retryView != null) {
      retryView.setOnClickListener(null);
      retryView = null;
    }
    if (playView != null) {
      playView.setOnClickListener(null);
      playView = null;
    }
    if (countDownPlayView != null) {
      countDownPlayView.setOnClickListener(null);
      countDownPlayView = null;
    }
    if (helpCloseView != null) {
      helpCloseView.setOnClickListener(null);
      helpCloseView = null;
    }
  }
}
