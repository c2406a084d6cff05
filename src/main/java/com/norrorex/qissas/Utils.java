/*
 * Static helpers shared across screens: converting dp to pixels, checking Facebook login and
 * network connectivity, copying the Facebook user's name into Firebase, and setting up a
 * right-to-left toolbar. The login, network and Firebase helpers depend on state held by the
 * Facebook SDK, so the SDK must be ready before they are called.
 */
package com.norrorex.qissas;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.google.firebase.database.FirebaseDatabase;

import org.json.JSONObject;

public class Utils {

    public static int dpToPx(float dp, Context context) {
        return dpToPx(dp, context.getResources());
    }

    public static int dpToPx(float dp, Resources resources) {
        // The cast truncates toward zero, so 3dp at density 1.5 gives 4.5, which becomes 4 pixels.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
    }

    public static boolean isLoggedIn()
    {
        // Login is judged only by whether the SDK holds a current access token; its expiry is not
        // checked.
        return (AccessToken.getCurrentAccessToken() != null);
    }

    // Stores the logged-in Facebook user's name under users/<id>/user in Firebase
    public static void UpdateFacebook()
    {
        if(!isLoggedIn())
        {
            return;
        }

        // The request runs asynchronously, so this method returns before the Firebase write
        // happens.
        new GraphRequest(
                AccessToken.getCurrentAccessToken(),
                "/me",
                null,
                HttpMethod.GET,
                new GraphRequest.Callback()
                {
                    @Override
                    public void onCompleted(GraphResponse response)
                    {
                        String name, id;
                        JSONObject data=response.getJSONObject();
                        if(data == null || data.optString("name") == null || data.optString("id") == null)
                            return;
                        name = data.optString("name");
                        id  = data.optString("id");
                        // The value is overwritten each time, so repeated calls keep only the
                        // latest name.
                        FirebaseDatabase.getInstance().getReference().child("users").child(id).child("user").setValue(name);
                    }
                }).executeAsync();
    }

    public static boolean isNetworkAvailable() {
        // The application context comes from the Facebook SDK rather than a caller, so this works
        // without passing a Context.
        ConnectivityManager connyMgr = (ConnectivityManager) FacebookSdk.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connyMgr.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Sets up a screen's toolbar: forced RTL, the Toolbar as action bar with the back
     * arrow, and the Kufi font on toolbar_title, which is returned.
     */
    public static TextView setUpToolbar(AppCompatActivity activity) {
        // setLayoutDirection only exists from API 17 on, so older devices keep their default
        // direction.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            activity.getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        activity.setSupportActionBar(toolbar);
        // The built-in title is blanked so that only the custom toolbar_title TextView shows text.
        activity.getSupportActionBar().setTitle("");
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TextView title = toolbar.findViewById(R.id.toolbar_title);
        title.setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/DroidKufi-Regular.ttf"));
        return title;
    }
}
