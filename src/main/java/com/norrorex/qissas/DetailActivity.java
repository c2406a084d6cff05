/*
 * Story screen that loads one story from the local database by its ID extra and fills the header,
 * picture and a list of its parts. Picking a part shows that part's text; when the part is not
 * stored, all of the story's parts are fetched from the stories server, stored, and the chosen one
 * is shown. The favourite button writes straight to the database and sets the activity result, so
 * the list that opened the screen can update its row. The comments button opens the story's
 * comments.
 */
package com.norrorex.qissas;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

public class DetailActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Loaded once in onCreate; its FAVORIS is kept in step with the database and the button on
     * every toggle.
     */
    Story story;
    /**
     * The list row this story came from, sent back in the result; -1 when the intent carries none.
     */
    int POSITION;
    /**
     * The favourite state the screen opened with: the list is told to toggle its row only when
     * the state on leaving differs from it.
     */
    boolean FAVORIS_START;
    TextView TextView_content;
    ImageButton likeButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);

        TextView TextView_Toolbar_title = Utils.setUpToolbar(this);

        //Extra fields
        int ID = getIntent().getIntExtra("ID", 0);
        POSITION = getIntent().getIntExtra("POSITION", -1);

        // An ID that is not in the database, including the default 0 when no ID extra is given,
        // closes the screen before any view is filled, since everything below needs story.
        DBHelper repo = new DBHelper(this);
        if (!repo.isInDataBase(ID)) {
            finish();
            return;
        }
        story = repo.getStory(ID);
        FAVORIS_START = story.getFAVORIS();

        TextView_Toolbar_title.setText(story.getNAME());
        ((TextView) findViewById(R.id.tv_author)).setText(story.getAUTHOR());
        ((TextView) findViewById(R.id.tv_date)).setText(story.getDATE());
        ((TextView) findViewById(R.id.tv_category)).setText(story.getCATEGORY());
        ((TextView) findViewById(R.id.tv_summary)).setText(story.getSUMMARY());
        Glide.with(this).load(story.getPREVIEW()).diskCacheStrategy(DiskCacheStrategy.ALL).into((ImageView) findViewById(R.id.detail_image));

        likeButton = findViewById(R.id.btn_favorite);
        likeButton.setSelected(FAVORIS_START);
        likeButton.setOnClickListener(this);
        findViewById(R.id.btn_comments).setOnClickListener(this);

        //Parts 1 to NBR
        ArrayList<HashMap<String, String>> parts = new ArrayList<>();
        for (int n = 1; n <= story.getNBR(); n++) {
            HashMap<String, String> part = new HashMap<>();
            // Rows hold only a title: for NBR 2 the list gets the part format string filled with 1
            // and 2, and an NBR of 0 or less gives an empty list.
            part.put("title", getString(R.string.part, n));
            parts.add(part);
        }
        ListView ListView_parts = findViewById(R.id.list_parts);
        ListView_parts.setAdapter(new ListAdapter(this, parts));
        ListView_parts.setOnItemClickListener(this);

        TextView_content = findViewById(R.id.tv_content);
        // Part 1 is shown on opening, whatever the part count.
        showPart(1);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows are zero-based and parts one-based, so row 1 shows part 2.
        showPart(position + 1);
    }

    /**
     * Shows part n from the database, or asks the stories server for the story's parts, keeps
     * them and shows part n when they arrive.
     */
    private void showPart(final int n) {
        String content = new DBHelper(this).getContent(story.getID(), n);
        TextView_content.setText(content);

        // A stored part is shown with no request. With no network, the view keeps the empty text
        // and nothing is fetched.
        if (!content.isEmpty() || !Utils.isNetworkAvailable())
            return;

        // One request brings every part of the story, not only part n; for story 11 it asks
        // getcontent.php?id=11.
        String url_content = AppController.getInstance().getApiUrl() + "getcontent.php?id=" + story.getID();

        JsonArrayRequest req = new JsonArrayRequest(url_content, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                DBHelper repo = new DBHelper(getApplicationContext());

                for (int i = 0; i < response.length(); i++) {
                    // A malformed entry is skipped without ending the loop, so the other parts are
                    // still stored.
                    try {
                        JSONObject obj = response.getJSONObject(i); Content content = new Content();

                        content.setID(obj.getInt("ID"));
                        content.setN(obj.getInt("N"));
                        content.setCONTENT(obj.getString("CONTENT"));

                        // Empty parts are not stored, so they stay empty and a later showPart asks
                        // the server again.
                        if (!content.isEmpty())
                            repo.updateOrInsertContent(content); // store to DB
                    } catch (Exception e) {
                        // skip malformed entries
                    }
                }

                // Read back from the database rather than from the response, so part n still shows
                // empty if the server sent nothing usable for it.
                TextView_content.setText(repo.getContent(story.getID(), n));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getApplicationContext(), "حدث خطأ ما اثناء التحديث", Toast.LENGTH_LONG).show();
            }
        });
        AppController.getInstance().addToRequestQueue(req);
    }

    @Override
    public void onClick(View v) {
        if (v == likeButton) {
            // Each click flips the state, saves it, and updates both the story object and the
            // button.
            boolean FAVORIS = !story.getFAVORIS();

            new DBHelper(this).LikeStory(FAVORIS, story.getID()); // save the like

            story.setFAVORIS(FAVORIS);
            likeButton.setSelected(FAVORIS);

            // MainActivity toggles the row at POSITION on RESULT_OK.
            if (FAVORIS != FAVORIS_START)
                setResult(RESULT_OK, new Intent().putExtra("POSITION", POSITION));
            else
                setResult(RESULT_CANCELED);
        }

        if (v.getId() == R.id.btn_comments) {
            Intent intent = new Intent(this, CommentActivity.class);
            // The story ID and name go along so the comments screen knows which comments to list
            // and how to title them.
            intent.putExtra("ID", story.getID());
            intent.putExtra("TITLE", story.getNAME());
            startActivity(intent);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home)
            finish();
        return super.onOptionsItemSelected(item);
    }
}
