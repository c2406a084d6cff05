/*
 * Sets up screen tests that run MainActivity under Robolectric against a StoriesServer loaded from
 * stubs/stories.json. One server serves all tests of a class: it starts before the first test and
 * stops after the last. Before each test the device clock is set to wall-clock time, the default
 * preferences' api_url is pointed at the server and the Facebook token is cleared, so the app
 * starts logged out. startMain gives an activity whose first ten stories are bound, and rowView
 * reaches a view inside one row; both drive the main looper while replies arrive.
 */
package com.norrorex.qissas;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.facebook.AccessToken;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

import stubs.StoriesServer;

/**
 * Runs the app as it starts on a fresh install, its stories server being the stand-in in stubs/.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTestBase {

    static StoriesServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new StoriesServer(new File("stubs/stories.json"));
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void pointAtServer() {
        // Robolectric's clock starts near 1970, which DateUtils' relative times would show.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("api_url", server.getUrl()).commit();
        AccessToken.setCurrentAccessToken(null);
    }

    /** Runs the main looper, its clock too, until condition holds; fails after 10 s. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline counts wall-clock time, while each pass also moves the looper's clock 100
        // ms on; the short sleep leaves time for server and network threads between passes.
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.call()) return;
            Thread.sleep(10);
        }
        fail("timed out");
    }

    /** MainActivity with its first page of stories shown. */
    static MainActivity startMain() throws Exception {
        final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                RecyclerView list = controller.get().findViewById(R.id.recyclerView);
                return list.getAdapter().getItemCount() == 10 && list.findViewHolderForAdapterPosition(0) != null;
            }
        });
        return controller.get();
    }

    static <T extends View> T rowView(MainActivity activity, int position, int id) {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Scrolling and then idling the looper lays the row out; without this its view holder
        // could be null.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }
}
