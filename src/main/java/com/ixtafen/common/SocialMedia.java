package com.ixtafen.common;

/**
 * Social networks the app shares to and follows on: the name shown to the user and the package of
 * the network's app.
 */
public enum SocialMedia {
    /**
     * The order of the constants fixes values() and ordinal(), so reordering changes anything
     * stored or iterated by them.
     */
    FACEBOOK("Facebook", "com.facebook.katana"),
    INSTAGRAM("Instagram", "com.instagram.android"),
    TWITTER("Twitter", "com.twitter.android"),
    GOOGLE_PLUS("Google+", "com.google.android.apps.plus");

    public final String displayName;
    public final String packageName;

    SocialMedia(String displayName, String packageName) {
        this.displayName = displayName;
        this.packageName = packageName;
    }
}
