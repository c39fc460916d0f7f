/*
 * Stand-in for the support library's FragmentManager, over the framework's FragmentManager.
 */
package android.support.v4.app;

public class FragmentManager {
    final android.app.FragmentManager manager;

    FragmentManager(android.app.FragmentManager manager) {
        this.manager = manager;
    }

    public Fragment findFragmentByTag(String tag) {
        android.app.Fragment fragment = manager.findFragmentByTag(tag);
        // Gives null for any fragment that is not a stub DialogFragment, unlike the support
        // library.
        return fragment instanceof DialogFragment.Host ? ((DialogFragment.Host) fragment).owner : null;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(manager.beginTransaction());
    }
}
