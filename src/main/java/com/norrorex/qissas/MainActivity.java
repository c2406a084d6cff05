/*
 * Shows a list of stories in a one-column staggered grid. The list is read first from the local
 * database on a background task, then grows page by page from a remote API when the user scrolls
 * to the end. Three flags decide whether paging runs and which empty-state message appears:
 * favoris, search and LoadingLastStory. StoryList holds every loaded story, and mRecyclerViewItems
 * is the list the adapter renders; addRecyclerViewItems copies the first into the second, while
 * favorites mode filters the rendered list in place. Favorite toggles from a row or from the
 * detail screen are mirrored into both lists, and a navigation drawer offers rating, mail and
 * about actions.
 */
package com.norrorex.qissas;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is its own pull-to-refresh listener and its own drawer item listener, so onRefresh
 * and onNavigationItemSelected are called by those widgets.
 */
public class MainActivity extends AppCompatActivity
        implements SwipeRefreshLayout.OnRefreshListener ,NavigationView.OnNavigationItemSelectedListener {
    private Menu menu;
    /**
     * The adapter is built on the mRecyclerViewItems list object itself, so changing that list and
     * then calling notifyDataSetChanged is how every screen update happens.
     */
    private StoryAdapter mAdapter;
    /**
     * True while the favorites filter is on. It blocks paging, and it makes an unliked row
     * disappear instead of just changing its icon.
     */
    private Boolean favoris = false;
    /**
     * True from a submitted query until the search field is cleared. It blocks paging and selects
     * the no-results message.
     */
    private Boolean search = false;
    /**
     * Paging guard. It is true while a page request is pending and once the story with ID 1 has
     * been loaded, and false when another page may be requested.
     */
    private Boolean LoadingLastStory = false;
    /**
     * Every story loaded so far, from the database plus appended pages. Its size is the offset
     * sent with the next page request, and LoadStoriesFromBD replaces the whole list object.
     */
    private List<Story> StoryList = new ArrayList<>();
    /**
     * The list shown by the adapter. It may hold one null entry, which is drawn as the loading
     * row.
     */
    private List<Story> mRecyclerViewItems = new ArrayList<>();
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Kept in a field so onPostExecute can call onScrolled directly when the list comes back
     * empty.
     */
    private RecyclerView.OnScrollListener scrollListener;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState); setContentView(R.layout.activity_main);

        forceRTLIfSupported(); // set Arabic layout

        Toolbar toolbar = findViewById(R.id.toolbar); setSupportActionBar(toolbar);

        // Application title
        TextView myTitle = toolbar.findViewById(R.id.toolbar_title); Typeface title_Typeface = Typeface.createFromAsset(getAssets(), "fonts/DroidKufi-Regular.ttf"); myTitle.setTypeface(title_Typeface);

        // The toggle draws the drawer icon in the toolbar, and syncState sets that icon to match
        // whether the drawer is currently open.
        DrawerLayout drawer = findViewById(R.id.drawer_layout); ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        // set listener to menu Navigation
        NavigationView navigationView = findViewById(R.id.nav_view); navigationView.setNavigationItemSelectedListener(this);

        // Five dp of spacing, converted to pixels, for SpacesItemDecoration to put between cards.
        swipeRefreshLayout = findViewById(R.id.swiperefresh); RecyclerView recyclerView = findViewById(R.id.recyclerView); int categoryPadding = Utils.dpToPx(5, getApplicationContext());

        // for infinite scrolling
        final StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL); staggeredGridLayoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS); recyclerView.addItemDecoration(new SpacesItemDecoration(categoryPadding)); recyclerView.setLayoutManager(staggeredGridLayoutManager); mAdapter = new StoryAdapter(mRecyclerViewItems, this); recyclerView.setAdapter(mAdapter);

        // Runs on every scroll event and decides whether to fetch the next page from the API.
        recyclerView.addOnScrollListener(scrollListener = new RecyclerView.OnScrollListener() {
            // totalItemCount also counts the null loading row while one is present.
            int lastVisibleItemPosition = 0; private int totalItemCount;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // findLastVisibleItemPositions returns one entry per span; with a single span the
                // array has one element, so the last element is the lowest visible row. For
                // example, with 10 items and row 9 visible, 9 + 1 >= 10 meets the end-of-list test
                // below.
                super.onScrolled(recyclerView, dx, dy); totalItemCount = staggeredGridLayoutManager.getItemCount(); int[] lastVisiblePositions = staggeredGridLayoutManager.findLastVisibleItemPositions(null); lastVisibleItemPosition = lastVisiblePositions[lastVisiblePositions.length - 1];

                // story with ID 1 is the oldest one: nothing more to load
                if (StoryList.size() > 0) {
                    // Both ends are checked, so ID 1 in the first or the last position ends
                    // paging. The flag is only set here; the response and error handlers are what
                    // clear it.
                    if (StoryList.get(StoryList.size() - 1).getID() == 1 || StoryList.get(0).getID() == 1) {
                        LoadingLastStory = true;
                    }
                }

                if (lastVisibleItemPosition + 1 >= totalItemCount && !LoadingLastStory && !favoris && !search && Utils.isNetworkAvailable()) {
                    // Appending null shows a loading row, because getItemViewType maps null
                    // entries to TYPE_LOADING. The flag is set first so further scroll events
                    // cannot start a second request while this one is pending. The placeholder
                    // goes when the response arrives or the request fails.
                    LoadingLastStory = true; mRecyclerViewItems.add(null); mAdapter.notifyDataSetChanged(); final Handler handler = new Handler();

                    // The request waits two seconds, and the loading row stays visible meanwhile.
                    // The Handler is created on the main thread, so the Runnable runs there too.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The offset is the number of stories already held. With 25 loaded the
                            // URL ends in limit=10&offset=25, asking for the ten stories after
                            // those.
                            String url_last_story = AppController.getInstance().getApiUrl() + "getstorie.php?limit=10" + "&offset=" + StoryList.size();

                            // start loading last stories
                            JsonArrayRequest req = new JsonArrayRequest(url_last_story, new Response.Listener<JSONArray>() {
                                @Override
                                public void onResponse(JSONArray response) {
                                    // A non-empty page is parsed, stored and shown; an empty page
                                    // takes the else branch.
                                    if (response.length() > 0) {
                                        // One helper serves the whole page, and each parsed story
                                        // is written through it.
                                        DBHelper repo = new DBHelper(getApplicationContext());

                                        for (int i = 0; i < response.length(); i++) {
                                            try {
                                                // Each JSON object becomes a Story. The PICTURE
                                                // field fills the preview and R_DATE fills the date.
                                                JSONObject obj = response.getJSONObject(i); Story story = new Story();

                                                story.setID(obj.getInt("ID"));
                                                story.setNAME(obj.getString("NAME"));
                                                story.setPREVIEW(obj.getString("PICTURE"));
                                                story.setSUMMARY(obj.getString("SUMMARY"));
                                                story.setAUTHOR(obj.getString("AUTHOR"));
                                                story.setCATEGORY(obj.getString("CATEGORY"));
                                                story.setDATE(obj.getString("R_DATE"));
                                                story.setADULT(obj.getInt("ADULT"));
                                                story.setNBR(obj.getInt("NBR"));

                                                StoryList.add(story); // add story to list of stories

                                                repo.updateOrInsertStory(story); // store to DB

                                            } catch (Exception e) {
                                                // skip malformed entries
                                            }
                                        }

                                        // Rebuilding from StoryList also drops the null loading
                                        // placeholder added before the request. Favorites mode
                                        // keeps its filtered list, which the filter already
                                        // cleared of the placeholder.
                                        if (!favoris) addRecyclerViewItems();

                                        // The ID 1 test is repeated after appending. If the oldest
                                        // story has not arrived yet, the flag is released so the
                                        // next scroll to the end can fetch another page.
                                        if (StoryList.get(StoryList.size() - 1).getID() == 1 || StoryList.get(0).getID() == 1) {
                                            LoadingLastStory = true;
                                        } else
                                            LoadingLastStory = false;
                                    } else {
                                        // An empty page means nothing older is left: the loading
                                        // row goes and paging stays blocked.
                                        mRecyclerViewItems.remove(null); mAdapter.notifyDataSetChanged();
                                    }
                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    // The loading row goes and paging is released for the next try.
                                    mRecyclerViewItems.remove(null); mAdapter.notifyDataSetChanged(); LoadingLastStory = false;

                                    // The user sees an error toast, and the next scroll to the end
                                    // retries the request.
                                    Toast.makeText(getApplicationContext(), "حدث خطأ ما اثناء التحديث", Toast.LENGTH_LONG).show();
                                }
                            });
                            // Each attempt times out after 5000 ms, with Volley's default retry
                            // count and backoff multiplier.
                            req.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                            // Volley delivers both callbacks on the main thread, so they can touch
                            // the lists and the adapter directly.
                            AppController.getInstance().addToRequestQueue(req);
                        }
                    }, 2000);
                }
            }

        });

        // Init list of Stories
        swipeRefreshLayout.setOnRefreshListener(this);

        // Posting to the refresh layout delays the first load until the view is in the message
        // queue, so the spinner shown in onPreExecute is visible.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                // An empty query loads every stored story.
                new LoadStoriesFromBD().execute("");
            }
        });

        // Firebase Analytics
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        mFirebaseAnalytics.setAnalyticsCollectionEnabled(true);

        // Firebase notification
        String TAG_FIREBASE = getApplicationContext().getPackageName();

        // The topic name is the package name, so push messages sent to that topic reach this
        // install.
        FirebaseMessaging.getInstance().subscribeToTopic(TAG_FIREBASE);

        Utils.UpdateFacebook(); // Update info from facebook page
    }

    /**
     * Reads the stories that match a query from the database on a background thread, then rebuilds
     * the rendered list on the main thread. Each run leaves favorites mode, which is why
     * onPreExecute resets the favorites icon.
     */
    private class LoadStoriesFromBD extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            // The layout is shown again in case CheckMsgEmpty hid it after an earlier empty
            // result.
            swipeRefreshLayout.setVisibility(View.VISIBLE);

            swipeRefreshLayout.setRefreshing(true);

            try {
                // menu stays null until onCreateOptionsMenu runs, so on the first load this line
                // can throw. The catch lets onPreExecute finish anyway.
                menu.findItem(R.id.menuFavorites).setIcon(ContextCompat.getDrawable(MainActivity.this, R.drawable.ic_favorite_white_36dp));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        protected Void doInBackground(String... Search) {

            // Search[0] is the query text, and an empty string means no filter.
            String SearchQuery = Search[0]; DBHelper repo = new DBHelper(getBaseContext());

            // StoryList is replaced by a new list, so the paging offset starts again from the size
            // of this result.
            StoryList = repo.getAllStories(SearchQuery, "DESC");

            // The filter is switched off so the rebuilt list shows every match, in line with the
            // icon reset in onPreExecute.
            if (favoris != null) {
                favoris = false;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // The rendered list is rebuilt from the new StoryList, and CheckMsgEmpty inside it
            // stops the refresh spinner.
            addRecyclerViewItems();

            // An empty list is hidden and never scrolls, so a fresh install asks for its first
            // page here, as a scroll to the end would.
            if (StoryList.isEmpty()) scrollListener.onScrolled(findViewById(R.id.recyclerView), 0, 0);
        }

    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh reloads the list from the database.
        new LoadStoriesFromBD().execute("");

    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void forceRTLIfSupported() {
        // The layout direction API exists only from API 17 on; older devices keep the default
        // direction.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu reference is kept so onOptionsItemSelected and LoadStoriesFromBD can swap the
        // favorites icon later.
        getMenuInflater().inflate(R.menu.home, menu); this.menu = menu; SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

        SearchView searchView = (SearchView) menu.findItem(R.id.menuSearch).getActionView();

        if (searchManager != null) {
            // Binds the search view to this activity's searchable configuration when the search
            // service is available.
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        }

        // The search field is shown expanded rather than as an icon.
        searchView.setIconifiedByDefault(false); searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String newText) {
                search = true; // Request from DB the stories matching the typed query

                new LoadStoriesFromBD().execute(newText);

                // Returning false also lets SearchView run its default submit action.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Only clearing the field after a submitted search reloads the full list; typing
                // or deleting text without submitting does nothing.
                if (newText.isEmpty() && search == true) {
                    search = false; new LoadStoriesFromBD().execute("");
                }

                return false;
            }
        });

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The favorites item toggles between the full list and the liked stories only.
        if (item.getItemId() == R.id.menuFavorites) {
            // Leaving favorites mode rebuilds the rendered list from StoryList and restores the
            // heart icon.
            if (favoris) {
                menu.findItem(R.id.menuFavorites).setIcon(ContextCompat.getDrawable(MainActivity.this, R.drawable.ic_favorite_white_36dp));

                favoris = false; // last stories

                addRecyclerViewItems();
            } else {
                menu.findItem(R.id.menuFavorites).setIcon(ContextCompat.getDrawable(MainActivity.this, R.drawable.ic_list_white_36dp));

                // Filters in place. For example, [A liked, null, B] becomes [A], while StoryList
                // stays complete for switching back.
                favoris = true; for (Iterator<Story> it = this.mRecyclerViewItems.iterator(); it.hasNext(); ) {
                    Story story = it.next(); // filter stories

                    if (story == null || !story.getFAVORIS()) { // null is the loading row
                        it.remove();
                    }
                }

                // With favoris now true, an empty result shows the no-favorites message.
                mAdapter.notifyDataSetChanged(); CheckMsgEmpty();
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Request code 1 matches the startActivityForResult call in MyViewHolder.onClick, and the
        // detail screen sends back the row position.
        if (requestCode == 1 && resultCode == RESULT_OK) // Read the Position of each story in Adapter
        {
            // A missing extra gives -1, and the method returns without changes.
            int POSITION = data.getIntExtra("POSITION", -1);
            if (POSITION < 0)
                return;

            // The result counts as one toggle of the favorite flag. The flip is applied in memory
            // only; nothing is written to the database here.
            boolean FAVORIS = !mRecyclerViewItems.get(POSITION).getFAVORIS(); // change the LIKE of each story in Adapter according on position

            // The same story is looked up in StoryList so the full list agrees; -1 means it is not
            // there and only the rendered row changes.
            int indexFromFullStoryList = StoryList.indexOf(mRecyclerViewItems.get(POSITION)); if (indexFromFullStoryList != -1) StoryList.get(indexFromFullStoryList).setFAVORIS(FAVORIS); // change the LIKE of the story in the full list

            // Favorites mode shows only liked stories, so a toggle there means an unlike, and the
            // row is removed rather than updated.
            if (favoris) {
                mRecyclerViewItems.remove(POSITION);
            } else mRecyclerViewItems.get(POSITION).setFAVORIS(FAVORIS); mAdapter.notifyDataSetChanged(); CheckMsgEmpty();
        }
    }

    /**
     * Copies StoryList into the rendered list. Clearing first also drops any null loading row.
     */
    private void addRecyclerViewItems() {
        if (mRecyclerViewItems.size() > 0) mRecyclerViewItems.clear();

        mRecyclerViewItems.addAll(StoryList);

        mAdapter.notifyDataSetChanged();

        CheckMsgEmpty();
    }

    /**
     * Always stops the spinner. If either list is empty, it hides the list and shows a message.
     */
    private void CheckMsgEmpty() {
        swipeRefreshLayout.setRefreshing(false);

        if ((StoryList.size() > 0) && (mRecyclerViewItems.size() > 0)) {
            swipeRefreshLayout.setVisibility(View.VISIBLE);
        } else {
            swipeRefreshLayout.setVisibility(View.GONE); TextView msg = findViewById(R.id.messagetxt);

            // The three checks run in order and the last match wins. With search and favoris both
            // true, the search message replaces the favorites message.
            if (msg != null && !favoris)
                msg.setText(R.string.error);

            if (msg != null && favoris)
                msg.setText(R.string.non_favoris);

            if (msg != null && search)
                msg.setText(R.string.non_search);
        }
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Back closes an open drawer first and leaves the activity only when the drawer is closed.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // After any case, the drawer is closed below.
        switch (id) {
            case R.id.navRate:
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);

                    // This store URI needs an app that handles it; otherwise startActivity throws
                    // and the catch shows a toast.
                    intent.setData(Uri.parse("market://details?id=" + getPackageName()));

                    startActivity(intent);
                } catch (Exception e) {
                    Toast.makeText(MainActivity.this, R.string.evaluation_erreur, Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.navSend:
                String[] sendTo = {"support@app.example"};

                final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);

                // A mailto URI with the rfc822 type narrows the chooser to mail apps.
                emailIntent.setDataAndType(Uri.parse("mailto:"), "message/rfc822");

                emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, sendTo);

                emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));

                emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, getResources().getString(R.string.send_mail_message));

                try {
                    // The activity finishes once the chooser starts. If no app can handle the
                    // intent, ActivityNotFoundException keeps it open and shows a toast.
                    startActivity(Intent.createChooser(emailIntent, getResources().getString(R.string.send_mail_en_cours)));

                    finish();
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(MainActivity.this, R.string.send_mail_erreur, Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.navAbout:
                Intent i = new Intent(getApplicationContext(), AboutActivity.class);
                startActivity(i);
                break;
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Renders the shared rendered list, where null entries become the progress row and stories
     * become cards.
     */
    public class StoryAdapter extends RecyclerView.Adapter {

        private List<Story> items;

        /**
         * Used to start the detail screen for a result, so the reply reaches
         * MainActivity.onActivityResult.
         */
        private Activity myMainActivity;

        /**
         * Set in onCreateViewHolder before a holder is built, because the MyViewHolder constructor
         * and Glide both read it.
         */
        private Context context;

        private final int TYPE_ITEM = 0, TYPE_LOADING = 1;

        /**
         * The list is kept by reference, so the activity's changes to mRecyclerViewItems show up
         * here.
         */
        StoryAdapter(List<Story> items, Activity ma) {
            this.items = items;

            this.myMainActivity = ma;

        }

        @Override
        public int getItemViewType(int position) {

            // The view type is decided by the entry: null gives the loading row and any story
            // gives a card.
            return (items.get(position) == null) ? TYPE_LOADING : TYPE_ITEM;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {

            if (viewType == TYPE_ITEM) {
                context = parent.getContext(); //init context

                // Inflated without a parent, so the row does not take layout parameters from the
                // RecyclerView.
                View view = View.inflate(context, R.layout.list_row, null); return new MyViewHolder(view);
            } else if (viewType == TYPE_LOADING) {
                context = parent.getContext(); // init context

                View view = View.inflate(context, R.layout.item_progress, null); return new LoadingViewHolder(view);

            }

            // Reached only for view types other than the two above.
            return null;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof MyViewHolder) {
                MyViewHolder viewHolder = (MyViewHolder) holder;

                Story story = items.get(position);

                // When a story has more than one part, the part count is appended to the title.
                if (story.getNBR() > 1) {
                    viewHolder.title.setText(story.getNAME() + " | الاجزاء : " + story.getNBR());
                } else
                    viewHolder.title.setText(story.getNAME());

                // The thumbnail's content description holds the story ID as text.
                viewHolder.categorie.setText("التصنيف : " + story.getCATEGORY()); viewHolder.imgPreview.setContentDescription(String.valueOf(story.getID()));

                // The selected state of the like button shows whether the story is a favorite.
                viewHolder.likeButton.setSelected(story.getFAVORIS());

                // Holders are recycled, so the adult badge is hidden first; otherwise a badge from
                // an earlier story would stay on this row.
                viewHolder.imgAdult.setVisibility(View.GONE);

                if (story.getADULT() == 1) {
                    viewHolder.imgAdult.setVisibility(View.VISIBLE);
                }

                // Glide loads the preview image into the thumbnail and keeps it in the disk cache.
                Glide.with(context).load(story.getPREVIEW()).diskCacheStrategy(DiskCacheStrategy.ALL).into(viewHolder.imgPreview);

            }

            // Loading rows only need their progress bar set to indeterminate.
            if (holder instanceof LoadingViewHolder) {
                LoadingViewHolder loadingViewHolder = (LoadingViewHolder) holder;

                loadingViewHolder.progressBar.setIndeterminate(true);
            }
        }

        @Override
        public int getItemCount() {
            return (items != null ? items.size() : 0);
        }

        private class LoadingViewHolder extends RecyclerView.ViewHolder {

            private ProgressBar progressBar;

            /**
             * progressBar comes from item_progress.
             */
            private LoadingViewHolder(View view) {
                super(view);

                progressBar = view.findViewById(R.id.progressBar);
            }
        }

        /**
         * Holds one card. A click on the thumbnail opens the detail screen, and a click on the
         * like button toggles and saves the favorite.
         */
        private class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            TextView title;

            TextView categorie;

            ImageView imgPreview;

            ImageButton likeButton;

            ImageView imgAdult;

            MyViewHolder(View view) {
                // A typeface is created from the assets for each holder and applied to the title
                // and category.
                super(view); Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/DroidKufi-Regular.ttf");

                title = view.findViewById(R.id.title); categorie = view.findViewById(R.id.categorie);

                title.setTypeface(typeface); categorie.setTypeface(typeface);

                imgPreview = view.findViewById(R.id.thumbnail); imgPreview.setOnClickListener(this);

                likeButton = view.findViewById(R.id.btn_favorite); likeButton.setOnClickListener(this);

                imgAdult = view.findViewById(R.id.icon_adult);
            }

            @Override
            public void onClick(View v) {
                if (v == imgPreview) {
                    Intent intent = new Intent(context, DetailActivity.class);

                    // The position is read at click time, so the row maps to the current entry in
                    // items.
                    int pos = getLayoutPosition();

                    intent.putExtra("ID", items.get(pos).getID());

                    intent.putExtra("POSITION", pos);

                    // Request code 1 is what onActivityResult checks for.
                    myMainActivity.startActivityForResult(intent, 1);
                }

                if (v == likeButton) {
                    DBHelper repo = new DBHelper(context);

                    int pos = getLayoutPosition();

                    Story story = items.get(pos); // change the LIKE attribute

                    boolean FAVORIS = !story.getFAVORIS();

                    // The new state is saved to the database before the lists are updated.
                    repo.LikeStory(FAVORIS, story.getID()); // save the like

                    items.get(pos).setFAVORIS(FAVORIS);

                    // In favorites mode every shown row is liked, so a click is an unlike and the
                    // row is removed.
                    if (favoris) {
                        items.remove(pos);
                    }

                    // story was taken before the removal, so the lookup in StoryList still finds
                    // it.
                    int indexFromFullStoryList = StoryList.indexOf(story);

                    if (indexFromFullStoryList != -1) {
                        StoryList.get(indexFromFullStoryList).setFAVORIS(FAVORIS);
                    }

                    // If the last favorite was just removed, CheckMsgEmpty hides the list and
                    // shows the no-favorites message.
                    mAdapter.notifyDataSetChanged(); CheckMsgEmpty();
                }
            }
        }
    }

}
