/*
 * Robolectric tests that open the story screen the way the list does, from a row's picture with
 * request code 1. They check its header and parts, the part download, the favourite result and the
 * comments button, and then the drawer's about, rate and send items. Stories come from what
 * startMain loads: rows 0, 1 and 2 are stories 12, 11 and 10.
 */
package com.norrorex.qissas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.Menu;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/**
 * The story screen opened from the list, and the drawer's items.
 */
public class DetailActivityTest extends ScreenTestBase {

    /** Opens the story of the list's row position from its picture. */
    private static ShadowActivity.IntentForResult openStory(MainActivity main, int position) {
        // Only the started intent is checked here; each test builds the story screen from that
        // intent itself.
        rowView(main, position, R.id.thumbnail).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(DetailActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(1, started.requestCode);
        return started;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void storyScreenShowsStoredAndDownloadedParts() throws Exception {
        MainActivity main = startMain();
        DBHelper repo = new DBHelper(main);
        // Part 1 of story 11 is stored before opening, so the screen shows it without asking the
        // server.
        Content stored = new Content();
        stored.setID(11);
        stored.setN(1);
        stored.setCONTENT("نص محفوظ من قبل");
        repo.updateOrInsertContent(stored);

        final DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, openStory(main, 1).intent).setup().get();
        assertEquals("كنز الجزيرة", text(detail, R.id.toolbar_title));
        assertEquals("يوسف", text(detail, R.id.tv_author));
        assertEquals("نص محفوظ من قبل", text(detail, R.id.tv_content));
        ListView parts = detail.findViewById(R.id.list_parts);
        // Story 11 has two parts, so the parts list has two rows.
        assertEquals(2, parts.getAdapter().getCount());

        // Row 1 asks for part 2, which is not stored. The screen therefore fetches every part of
        // story 11, stores them, and then shows part 2.
        parts.performItemClick(parts.getAdapter().getView(1, null, parts), 1, 1);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(detail, R.id.tv_content).equals("أبحروا إلى الجزيرة في قارب مستأجر.");
            }
        });
        assertEquals("أبحروا إلى الجزيرة في قارب مستأجر.", repo.getContent(11, 2));
        assertEquals("عثر الأصدقاء على خريطة في مكتبة المدرسة.", repo.getContent(11, 1)); // kept from the server too
    }

    @Test
    public void favouriteSetOnStoryScreenShowsOnList() throws Exception {
        MainActivity main = startMain();
        ShadowActivity.IntentForResult started = openStory(main, 2);
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, started.intent).setup().get();
        ShadowActivity result = shadowOf(detail);

        // Two clicks bring the favourite back to where it started, so the result is
        // RESULT_CANCELED. A third click leaves it set and turns the result into RESULT_OK.
        detail.findViewById(R.id.btn_favorite).performClick();
        detail.findViewById(R.id.btn_favorite).performClick();
        assertEquals(Activity.RESULT_CANCELED, result.getResultCode());

        detail.findViewById(R.id.btn_favorite).performClick();
        assertTrue(detail.findViewById(R.id.btn_favorite).isSelected());
        // The state is saved on each click, not on leaving the screen.
        assertTrue(new DBHelper(main).getStory(10).getFAVORIS());
        assertEquals(Activity.RESULT_OK, result.getResultCode());

        // The list row changes only when MainActivity receives the result carrying POSITION 2.
        assertFalse(rowView(main, 2, R.id.btn_favorite).isSelected());
        shadowOf(main).receiveResult(started.intent, result.getResultCode(), result.getResultIntent());
        assertTrue(rowView(main, 2, R.id.btn_favorite).isSelected());
    }

    @Test
    public void commentsButtonOpensStoryComments() throws Exception {
        MainActivity main = startMain();
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, openStory(main, 0).intent).setup().get();

        detail.findViewById(R.id.btn_comments).performClick();
        Intent comments = shadowOf(detail).getNextStartedActivity();
        assertEquals(CommentActivity.class.getName(), comments.getComponent().getClassName());
        // Row 0 is story 12, so its ID and name go to the comments screen.
        assertEquals(12, comments.getIntExtra("ID", 0));
        assertEquals("قصر الأمير", comments.getStringExtra("TITLE"));
    }

    @Test
    public void drawerOpensAboutRateAndSend() throws Exception {
        MainActivity main = startMain();
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        Menu drawer = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();

        drawer.performIdentifierAction(R.id.navAbout, 0);
        Intent about = shadowOf(main).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
        // The about screen is also built, to check that it sets up.
        Robolectric.buildActivity(AboutActivity.class, about).setup();

        drawer.performIdentifierAction(R.id.navRate, 0);
        Intent rate = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=com.norrorex.qissas", rate.getDataString());

        drawer.performIdentifierAction(R.id.navSend, 0);
        Intent send = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, send.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) send.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        // Choosing send also finishes the list screen.
        assertTrue(main.isFinishing());

        // no store app to rate with
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        drawer.performIdentifierAction(R.id.navRate, 0);
        assertEquals(main.getString(R.string.evaluation_erreur), ShadowToast.getTextOfLatestToast());
    }
}
