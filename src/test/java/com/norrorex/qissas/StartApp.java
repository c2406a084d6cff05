/*
 * Launches MainActivity through startMain and prints the toolbar title, then each row's title with
 * its category on an indented second line.
 */
package com.norrorex.qissas;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;

/**
 * The start command (README), not part of the test suite: starts the stand-in stories server,
 * points api_url at it, launches MainActivity under Robolectric as a fresh install, lets the
 * first page arrive and prints what the screen shows.
 */
public class StartApp extends ScreenTestBase {

    @Test
    public void start() throws Exception {
        MainActivity activity = startMain();

        System.out.println(((TextView) activity.findViewById(R.id.toolbar_title)).getText());
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Only rows that have views are counted, the ones laid out on screen, not every adapter
        // item.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            System.out.println(((TextView) row.findViewById(R.id.title)).getText() + "\n    "
                    + ((TextView) row.findViewById(R.id.categorie)).getText());
        }
    }
}
