package com.norrorex.qissas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;

import java.util.List;

public class MainActivityTest extends ScreenTestBase {

    @Test
    public void freshInstallShowsFirstPageFromServer() throws Exception {
        MainActivity activity = startMain().get();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.swiperefresh).getVisibility());
        assertEquals("قصر الأمير | الاجزاء : 3", ((TextView) rowView(activity, 0, R.id.title)).getText().toString());
        assertEquals("التصنيف : خيال", ((TextView) rowView(activity, 0, R.id.categorie)).getText().toString());
        assertEquals(View.VISIBLE, rowView(activity, 5, R.id.icon_adult).getVisibility());
        assertEquals(View.GONE, rowView(activity, 4, R.id.icon_adult).getVisibility());
        List<Story> stored = new DBHelper(activity).getAllStories("", "DESC");
        assertEquals(10, stored.size());
        assertEquals(3, stored.get(9).getID());
    }
}
