/*
 * Robolectric tests for the list screen, run against the stories server from ScreenTestBase and
 * the local database. They cover the first load, paging as the list reaches its end, search, the
 * favourites filter, pull to refresh, and failed or empty requests. pointAt rewrites api_url so
 * that later requests go elsewhere, listCount reads the adapter's row count, and waitForList waits
 * for a database reload to end with a given count.
 */
package com.norrorex.qissas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.facebook.FacebookSdk;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

public class MainActivityTest extends ScreenTestBase {

    @Test
    public void freshInstallShowsFirstPageFromServer() throws Exception {
        MainActivity activity = startMain();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.swiperefresh).getVisibility());
        // Rows are highest ID first: row 0 is story 12, titled with its name and part count.
        assertEquals("قصر الأمير | الاجزاء : 3", ((TextView) rowView(activity, 0, R.id.title)).getText().toString());
        assertEquals("التصنيف : خيال", ((TextView) rowView(activity, 0, R.id.categorie)).getText().toString());
        assertEquals("رسالة من البحر", ((TextView) rowView(activity, 3, R.id.title)).getText().toString());
        // Row 5 is marked adult and shows the icon; row 4 is not, and hides it.
        assertEquals(View.VISIBLE, rowView(activity, 5, R.id.icon_adult).getVisibility());
        assertEquals(View.GONE, rowView(activity, 4, R.id.icon_adult).getVisibility());
        List<Story> stored = new DBHelper(activity).getAllStories("", "DESC");
        // The first page holds ten stories, IDs 12 down to 3, and all of them are stored in the
        // database.
        assertEquals(10, stored.size());
        assertEquals(3, stored.get(9).getID());

        // the start: Facebook SDK, analytics and the app's topic
        assertTrue(FacebookSdk.isInitialized());
        assertTrue(FirebaseAnalytics.getInstance(activity).isAnalyticsCollectionEnabled());
        assertTrue(FirebaseMessaging.getInstance().getTopics().contains("com.norrorex.qissas"));
    }

    @Test
    public void scrollingToTheEndPagesUntilStoryOne() throws Exception {
        MainActivity activity = startMain();
        // Story 12 is made a favourite first, to check that the mark survives the next page being
        // added.
        rowView(activity, 0, R.id.btn_favorite).performClick();
        final RecyclerView list = activity.findViewById(R.id.recyclerView);

        // Reaching the last row appends a loading row, giving 11 items, before the next page
        // arrives.
        list.scrollToPosition(9);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(11, list.getAdapter().getItemCount()); // the loading row
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Done when stories 2 and 1 have replaced the loading row: 12 rows, with a story
                // row of type 0 last.
                return list.getAdapter().getItemCount() == 12 && list.getAdapter().getItemViewType(11) == 0;
            }
        });
        DBHelper repo = new DBHelper(activity);
        assertEquals(12, repo.getStoriesCount());
        assertEquals(1, repo.getAllStories("", "DESC").get(11).getID());
        assertTrue(repo.getStory(12).getFAVORIS());
        assertTrue(rowView(activity, 0, R.id.btn_favorite).isSelected());

        // Story 1 has been reached, so staying at the end for three seconds starts no more paging
        // and adds no loading row.
        list.scrollToPosition(11);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(12, list.getAdapter().getItemCount());
    }

    @Test
    public void searchListsMatchesAndClearingRestoresAll() throws Exception {
        MainActivity activity = startMain();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        SearchView searchView = (SearchView) toolbar.getMenu().findItem(R.id.menuSearch).getActionView();

        // Submitting a query reloads from the database with only the matching stories; just one
        // name contains it.
        searchView.setQuery("الجزيرة", true);
        waitForList(activity, 1);
        assertEquals("كنز الجزيرة | الاجزاء : 2", ((TextView) rowView(activity, 0, R.id.title)).getText().toString());

        // Clearing the query, even without submitting, brings all ten back.
        searchView.setQuery("", false);
        waitForList(activity, 10);

        searchView.setQuery("لا شيء", true);
        waitForList(activity, 0);
        // No match hides the list and shows the search message instead.
        assertEquals(View.GONE, activity.findViewById(R.id.swiperefresh).getVisibility());
        assertEquals(activity.getString(R.string.non_search), ((TextView) activity.findViewById(R.id.messagetxt)).getText().toString());
    }

    @Test
    public void heartMarksFavouritesAndFilterShowsThem() throws Exception {
        MainActivity activity = startMain();
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        DBHelper repo = new DBHelper(activity);

        // The heart on row 1 saves story 11 as a favourite and selects the button at once.
        rowView(activity, 1, R.id.btn_favorite).performClick();
        assertTrue(repo.getStory(11).getFAVORIS());
        assertTrue(rowView(activity, 1, R.id.btn_favorite).isSelected());

        // The filter shows only the one favourite, and its menu icon turns into the list icon, the
        // way back.
        menu.performIdentifierAction(R.id.menuFavorites, 0);
        assertEquals(1, listCount(activity));
        assertEquals(R.drawable.ic_list_white_36dp, shadowOf(menu.findItem(R.id.menuFavorites).getIcon()).getCreatedFromResId());

        // Unmarking in the filtered view drops the row at once and leaves the no-favourites
        // message.
        rowView(activity, 0, R.id.btn_favorite).performClick();
        assertFalse(repo.getStory(11).getFAVORIS());
        assertEquals(0, listCount(activity));
        assertEquals(activity.getString(R.string.non_favoris), ((TextView) activity.findViewById(R.id.messagetxt)).getText().toString());

        // Leaving the filter restores all ten rows and the heart icon.
        menu.performIdentifierAction(R.id.menuFavorites, 0);
        assertEquals(10, listCount(activity));
        assertEquals(R.drawable.ic_favorite_white_36dp, shadowOf(menu.findItem(R.id.menuFavorites).getIcon()).getCreatedFromResId());
    }

    @Test
    public void pullToRefreshReloadsFromDatabase() throws Exception {
        MainActivity activity = startMain();
        Story story = new Story();
        story.setID(100);
        story.setNAME("قصة جديدة");
        story.setNBR(1);
        // Story 100 exists only in the database, so it can appear only through a reload from
        // there; its higher ID puts it first.
        new DBHelper(activity).updateOrInsertStory(story);

        activity.onRefresh();
        waitForList(activity, 11);
        assertEquals("قصة جديدة", ((TextView) rowView(activity, 0, R.id.title)).getText().toString());
    }

    @Test
    public void failedPageRequestShowsToast() throws Exception {
        // Pointed at a path the server does not serve, so the very first page fails.
        pointAt(server.getUrl() + "missing/");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "حدث خطأ ما اثناء التحديث".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // With nothing loaded, the list is hidden and the error message is shown.
        assertEquals(View.GONE, activity.findViewById(R.id.swiperefresh).getVisibility());
        assertEquals(activity.getString(R.string.error), ((TextView) activity.findViewById(R.id.messagetxt)).getText().toString());
    }

    @Test
    public void failedNextPageDropsLoadingRowAndPagingGoesOn() throws Exception {
        MainActivity activity = startMain();
        final RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Only the next page fails, since the first ten rows are already in.
        pointAt(server.getUrl() + "missing/");

        list.scrollToPosition(9);
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "حدث خطأ ما اثناء التحديث".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // The loading row is gone after the failure, so the last row is a story row again.
        assertEquals(0, list.getAdapter().getItemViewType(list.getAdapter().getItemCount() - 1));

        // Back on the working server, scrolling away and then to the end again must start a new
        // page request, which shows the failure did not stop paging.
        pointAt(server.getUrl());
        list.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        list.scrollToPosition(9);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getItemCount() == 12 && list.getAdapter().getItemViewType(11) == 0;
            }
        });
    }

    @Test
    public void emptyNextPageDropsLoadingRow() throws Exception {
        // 12 stories held, none of them story 1, and the server has no more than 12
        DBHelper repo = new DBHelper(RuntimeEnvironment.getApplication());
        // Twelve stored stories, with IDs 101 to 112.
        for (int id = 101; id <= 112; id++) {
            Story story = new Story();
            story.setID(id);
            story.setNAME("قصة " + id);
            repo.updateOrInsertStory(story);
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final RecyclerView list = activity.findViewById(R.id.recyclerView);
        waitForList(activity, 12);

        // Reaching the end adds the loading row, giving 13 items. The empty page that follows
        // removes it again and adds no stories, which brings the list back to 12.
        list.scrollToPosition(11);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(13, listCount(activity));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return listCount(activity) == 12;
            }
        });
    }

    @Test
    public void favouritesWhileNextPageLoadsShowsOnlyFavourites() throws Exception {
        MainActivity activity = startMain();
        final DBHelper repo = new DBHelper(activity);
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();

        // Starts the next page load, then switches to favourites before that page arrives.
        list.scrollToPosition(9);
        shadowOf(Looper.getMainLooper()).idle();
        menu.performIdentifierAction(R.id.menuFavorites, 0);
        assertEquals(0, listCount(activity));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return repo.getStoriesCount() == 12;
            }
        });
        // Once stories 2 and 1 are stored, the filtered list must still show none, since neither
        // is a favourite.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, listCount(activity));
        assertEquals(activity.getString(R.string.non_favoris), ((TextView) activity.findViewById(R.id.messagetxt)).getText().toString());

        // Leaving the filter shows all 12 stories, the new page included.
        menu.performIdentifierAction(R.id.menuFavorites, 0);
        assertEquals(12, listCount(activity));
    }

    private static void pointAt(String url) {
        // commit writes synchronously and getApiUrl reads the preference on each call, so the next
        // request uses url. url must end in a slash, since request paths are appended to it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("api_url", url).commit();
    }

    private static int listCount(MainActivity activity) {
        return ((RecyclerView) activity.findViewById(R.id.recyclerView)).getAdapter().getItemCount();
    }

    /** Waits for a reload from the database to end with count stories shown. */
    private static void waitForList(final MainActivity activity, final int count) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The refresh spinner must also be off, so the wait ends only once the reload has
                // finished, not while it still runs.
                return !((SwipeRefreshLayout) activity.findViewById(R.id.swiperefresh)).isRefreshing() && listCount(activity) == count;
            }
        });
    }
}
