/*
 * Shows the comments stored in the Firebase Realtime Database under comments/<post id> and lets a
 * logged-in user add one. onCreate reads the post id and title from the intent and attaches a live
 * listener on that node. Each time the listener fires it refills one shared list and installs a
 * new CommentsAdapter over it. Each bound row then attaches its own listener on users/<userId> to
 * fill in the author's name. onDestroy detaches the comments listener and clears the adapter so
 * the row listeners are detached through onViewRecycled; onClick writes new comments to the same
 * node, which the listener then picks up.
 */
package com.norrorex.qissas;

import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.facebook.AccessToken;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;

public class CommentActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Post id taken from the int "ID" extra and kept as a string because it names the child under
     * "comments"; Bundle.getInt returns 0 for a missing key, so that case gives "0".
     */
    String Id;
    RecyclerView commentRecyclerView;
    /**
     * Empty-state view; this class only ever hides it, so it stays hidden after the first
     * non-empty load even if every comment is later removed.
     */
    LinearLayout LinearLayout_no_comment ;
    /**
     * Kept so onDestroy can detach the same listener instance from comments/<Id>.
     */
    ValueEventListener commentsListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);

        TextView TextView_Toolbar_title = Utils.setUpToolbar(this);

        //Comment card layout
        CardView card_comment = findViewById(R.id.card_comment);
        // Logged-out users can still read comments but get no input card.
        if (!Utils.isLoggedIn()) // If user is not logged in
            card_comment.setVisibility(View.GONE);

        //RecyclerView
        LinearLayout_no_comment = findViewById(R.id.LinearLayout_no_comment);
        commentRecyclerView = findViewById(R.id.comment_recyclerview);
        commentRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        //Send Button
        findViewById(R.id.iv_send).setOnClickListener(this);

        //Extra fields
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            Id = String.valueOf(extras.getInt("ID"));
            TextView_Toolbar_title.setText(extras.getString("TITLE"));
        }

        // Final so the callback below can capture it; the same instance is cleared and refilled on
        // every change. getRef() returns the plain location, so the listener is attached without
        // the orderByChild ordering and children arrive in key order.
        final List<Comment> commentsList = new ArrayList<>();
        // The listener stays attached until onDestroy, so onDataChange runs once with the current
        // data and again on every change under comments/<Id>. Each run rebuilds the list and sets
        // a new adapter.
        commentsListener = FirebaseDatabase.getInstance().getReference("comments").child(Id)
                .orderByChild("timeCreated").getRef().addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                commentsList.clear();
                for (DataSnapshot child : dataSnapshot.getChildren()) {
                    // Firebase maps each child onto Comment by its bean properties, which needs a
                    // no-argument constructor on Comment.
                    Comment newComment = child.getValue(Comment.class);
                    commentsList.add(newComment);
                }
                if(commentsList.size() > 0) {
                    LinearLayout_no_comment.setVisibility(View.GONE);
                }
                // The new adapter holds this same list object, not a copy.
                CommentsAdapter adapter = new CommentsAdapter(commentsList);
                commentRecyclerView.setAdapter(adapter);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
        if(commentsList.size() > 0) {
            LinearLayout_no_comment.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the comments listener, and each row's user listener as the rows are recycled.
        FirebaseDatabase.getInstance().getReference("comments").child(Id).removeEventListener(commentsListener);
        commentRecyclerView.setAdapter(null);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {

        // Only the send button is routed here.
        if (v.getId() == R.id.iv_send) {

            if (!Utils.isLoggedIn())  // If user is not logged in
                return;

            // The write below is not awaited, so this dialog is dismissed in the same call,
            // whether or not the comment is stored.
            final ProgressDialog progressBar = new ProgressDialog(this);
            progressBar.setMessage("Sending comment..");
            progressBar.setCancelable(true);
            progressBar.setIndeterminate(true);
            progressBar.show();

            final EditText commentEt = findViewById(R.id.et_comment);
            String commentTxt = commentEt.getText().toString();

            // Accepts 1 to 200 characters; a 201-character text is ignored without any message and
            // stays in the field, while whitespace-only text is accepted.
            if (!commentTxt.isEmpty() && commentTxt.length() <= 200) {

                DatabaseReference dbRef = FirebaseDatabase.getInstance().getReference("comments");
                // push() only generates a unique, time-ordered key at the "comments" root; the
                // comment itself is written under comments/<Id>/<key>.
                final String postId = dbRef.push().getKey();
                String userId = AccessToken.getCurrentAccessToken().getUserId(); // Get the user Id by AcessToken

                //Add comment it to database
                Comment comment = new Comment(userId, System.currentTimeMillis(),
                        commentTxt);
                // The activity's own listener sees the new child and rebuilds the list, so no
                // local insert is needed.
                dbRef.child(Id).child(postId).setValue(comment);

                commentEt.setText("");
                commentEt.setEnabled(false);
                commentEt.setEnabled(true);

                //Update Facebook after the comment is sent
                Utils.UpdateFacebook();
            }
            progressBar.dismiss();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home arrow closes the screen; the item is still passed on to the
        // superclass.
        if (item.getItemId() == android.R.id.home)
            finish();
        return super.onOptionsItemSelected(item);
    }

    //RecyclerView
    public class CommentsAdapter extends RecyclerView.Adapter<CommentsAdapter.MyViewHolder> {

        /**
         * Same list instance the activity's listener refills.
         */
        private List<Comment> commentsList;

        public CommentsAdapter(List<Comment> commentsList) {
            this.commentsList = commentsList;
        }

        @Override
        public int getItemCount() {
            return commentsList.size();
        }

        @Override
        public CommentsAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_comment,
                    parent, false);
            return new CommentsAdapter.MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final CommentsAdapter.MyViewHolder holder, int position) {
            final Comment comment = commentsList.get(position);

            // Each bind attaches a listener on users/<userId> that lasts until the row is recycled.
            // The comment text and time are also set only inside its callback, so a row stays
            // blank until that lookup answers.
            final DatabaseReference dbRef = FirebaseDatabase.getInstance().getReference("users")
                    .child(comment.getUserId());

            //Getting the user's name
            holder.userRef = dbRef;
            // The reference and listener are kept on the holder so onViewRecycled can detach
            // exactly this pair.
            holder.userListener = dbRef.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    User user = dataSnapshot.getValue(User.class);

                    //Show the comment, username and time
                    holder.commentTextView.setText(comment.getComment());
                    // With no users/<userId> node, user is null and the name view keeps whatever a
                    // previous row left in it.
                    if (user != null)
                        holder.usernameTextView.setText(user.getUser());
                    holder.timeTextView.setText(DateUtils.
                            getRelativeTimeSpanString(comment.getTimeCreated()));

                    // Loads the commenter's Facebook profile picture by user id, cropped into a
                    // 50x50 circle; the application context ties the load to the app rather than
                    // to this activity.
                    Glide.with(getApplicationContext())
                            .load("http://graph.facebook.com/" + comment.getUserId() + "/picture?type=large")
                            .centerCrop()
                            .transform(new CircleTransform(getApplicationContext()))
                            .override(50, 50)
                            .into(holder.commentOwnerDisplay);
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                }
            });
        }

        @Override
        public void onViewRecycled(CommentsAdapter.MyViewHolder holder) {
            // Detaches the bind-time listener so a late answer for the old row's user cannot
            // overwrite the row's new contents.
            holder.userRef.removeEventListener(holder.userListener);
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            DatabaseReference userRef;
            ValueEventListener userListener;
            /**
             * Field initializers run after super(view), so itemView is already set when these
             * lookups run.
             */
            ImageView commentOwnerDisplay = itemView.findViewById(R.id.iv_comment_owner_display);
            TextView usernameTextView = itemView.findViewById(R.id.tv_username),
                    timeTextView = itemView.findViewById(R.id.tv_time),
                    commentTextView = itemView.findViewById(R.id.tv_comment);

            public MyViewHolder(View view) {
                super(view);
                // Raise the profile display elevation on compatible devices
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Elevation and translationZ are each 5dp, so the picture sits 10dp above the
                    // row and casts a shadow over it.
                    ViewCompat.setElevation(commentOwnerDisplay, Utils.dpToPx(5, getApplicationContext()));
                    ViewCompat.setTranslationZ(commentOwnerDisplay, Utils.dpToPx(5, getApplicationContext()));
                } else {
                    // Before Lollipop there is no elevation, so the picture is only moved to the
                    // top of its parent's drawing order.
                    commentOwnerDisplay.bringToFront();
                }
            }
        }
    }
}
