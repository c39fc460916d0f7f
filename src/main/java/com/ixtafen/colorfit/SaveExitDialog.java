/*
 * Shows a full-screen save-or-exit prompt that can be closed only with its two buttons. When the
 * host activity allows this ad slot and the SDK has a native ad ready, the holder is sized and the
 * ad is shown once the holder is visible. The ad is hidden again on dismiss and on either button.
 * Button clicks are forwarded to the host activity, which must implement View.OnClickListener and
 * be a MainActivity.
 */
package com.ixtafen.colorfit;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ew.sdk.SDKAgent;
import com.google.android.gms.ads.AdView;

public class SaveExitDialog extends DialogFragment {

    private static final String TAG = "SaveExitDialog";

    Handler handler = new Handler();

    @BindView(R.id.ad_view_holder)
    ViewGroup adViewHolder;
    private static AdView adView;
    private static boolean adLoaded;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back and outside taps do not close the dialog, so only the no and ok buttons can dismiss
        // it.
        setCancelable(false);
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
    }

    private View.OnClickListener listener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // If the activity is not a click listener, listener stays null and the buttons do nothing.
        if (activity instanceof View.OnClickListener) {
            listener = (View.OnClickListener) activity;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_save_exit, container, false);
        ButterKnife.bind(this, root);

        // The cast throws if the dialog is hosted by any other activity.
        MainActivity activity = (MainActivity) getActivity();
        if (activity.shouldShowAd(AdConfig2.saveDialogAdOn) && SDKAgent.hasNative("pause")) {
            final float density = getResources().getDisplayMetrics().density;
            // 300 by 260 dp are turned into pixels; at density 2.0 that is 600 by 520.
            final int width = (int) (300 * density);
            final int height = (int) (260 * density);
            ViewGroup.LayoutParams lp = adViewHolder.getLayoutParams();
            lp.height = height;
            adViewHolder.setLayoutParams(lp);

            // show the native ad once the holder is laid out and visible on screen
            adViewHolder.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    Rect rect = new Rect();
                    adViewHolder.getGlobalVisibleRect(rect);
                    // An empty rect means the holder is not yet visible; the listener stays until
                    // a layout pass gives a visible area, then removes itself so the ad is shown
                    // only once, at rect.top.
                    if (!rect.isEmpty()) {
                        adViewHolder.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        SDKAgent.showNative(getActivity(), width, height, -1, rect.top, "pause");
                    }
                }
            });
        }

        if (activity.shouldShowAd(AdConfig2.saveDialogAdOn) && adLoaded) {
        }

        return root;
    }

    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // hideAd also runs here, so the ad goes away however the dialog is dismissed.
        hideAd();
        super.onDismiss(dialog);
    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @OnClick({R.id.no, R.id.ok})
    public void onClick(View view) {
        if (listener != null) {
            hideAd();
            dismiss();
            listener.onClick(view);
        }
    }

    private void hideAd() {
        SDKAgent.hideNative(getActivity());
        // A null token removes every pending callback and message posted to this handler.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDestroyView() {
        if (adLoaded) {
            adViewHolder.removeView(adView);
        }
        super.onDestroyView();
    }
}
