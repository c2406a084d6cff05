/*
 * Stand-in for Firebase Analytics, which is not served here: it keeps whether collection is on
 * and sends nothing.
 */
package com.google.firebase.analytics;

import android.content.Context;

public class FirebaseAnalytics {

    private static FirebaseAnalytics instance;

    private boolean collectionEnabled;

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }

    /** Not in the real API: what the app last said. */
    public boolean isAnalyticsCollectionEnabled() {
        return collectionEnabled;
    }
}
