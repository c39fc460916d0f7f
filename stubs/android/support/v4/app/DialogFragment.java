/*
 * Stand-in for the support library's DialogFragment: the framework's android.app.DialogFragment
 * does the work and forwards its lifecycle to this object.
 */
package android.support.v4.app;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class DialogFragment extends Fragment {
    public static final int STYLE_NO_FRAME = android.app.DialogFragment.STYLE_NO_FRAME;

    public DialogFragment() {
        super(new Host());
        ((Host) host).owner = this;
    }

    public void setStyle(int style, int theme) {
        ((Host) host).setStyle(style, theme);
    }

    public void setCancelable(boolean cancelable) {
        ((Host) host).setCancelable(cancelable);
    }

    public void show(FragmentManager manager, String tag) {
        ((Host) host).show(manager.manager, tag);
    }

    public void dismiss() {
        ((Host) host).dismiss();
    }

    /**
     * Empty here, whereas the support library's onDismiss also dismisses the fragment; in this
     * stub the framework's onDismiss does that work, and Host calls it just before this method.
     */
    public void onDismiss(DialogInterface dialog) {
    }

    /** The framework fragment that carries a support DialogFragment. */
    public static class Host extends android.app.DialogFragment {
        DialogFragment owner;

        @Override
        public void onAttach(Activity activity) {
            super.onAttach(activity);
            owner.onAttach(activity);
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            owner.onCreate(savedInstanceState);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return owner.onCreateView(inflater, container, savedInstanceState);
        }

        @Override
        public void onResume() {
            super.onResume();
            owner.onResume();
        }

        @Override
        public void onPause() {
            owner.onPause();
            super.onPause();
        }

        @Override
        public void onDestroyView() {
            owner.onDestroyView();
            super.onDestroyView();
        }

        @Override
        public void onDestroy() {
            owner.onDestroy();
            super.onDestroy();
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
            owner.onDismiss(dialog);
        }
    }
}
