/*
 * Application subclass that starts the Facebook SDK, keeps itself as a process-wide instance and
 * owns one Volley request queue. It also reads the stories server address from the default shared
 * preferences. Screens call getInstance().getApiUrl() to build a request, then addToRequestQueue
 * to send it.
 */
package com.norrorex.qissas;

import android.app.Application;
import android.preference.PreferenceManager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.facebook.FacebookSdk;

public class AppController extends Application {

    private static AppController mInstance;

    private RequestQueue mRequestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set in the application's onCreate, so getInstance returns null only before that runs.
        mInstance = this;

        // The app id comes from the manifest's com.facebook.sdk.ApplicationId meta-data.
        FacebookSdk.sdkInitialize(getApplicationContext());
    }

    public static synchronized AppController getInstance() {
        return mInstance;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        // Built on first use, so a run that never sends a request never creates the queue.
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }

        mRequestQueue.add(req);
    }

    /**
     * The stories server's address, ending in "/": the default shared preference api_url.
     */
    public String getApiUrl() {
        // Read again on every call rather than cached, so a changed api_url applies to the very
        // next request.
        return PreferenceManager.getDefaultSharedPreferences(this).getString("api_url", "https://api.example/recipes/");
    }
}
