/*
 * Robolectric tests for the comments screen, run against the Firebase database. They seed comments
 * under comments/<id> and names under users/<id>/user, open the screen for a story ID, and check
 * its rows, empty panel and input card. A stub handler installed once for the class answers the
 * Facebook /me call behind a signed-in user's name. stored() watches a story's comments so that a
 * send can be checked where it is written.
 */
package com.norrorex.qissas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

public class CommentActivityTest extends ScreenTestBase {

    /**
     * Facebook's Graph API can't be had here: every https request fails as offline, but /me, which
     * answers as user 42, named سامي.
     */
    @BeforeClass
    public static void answerGraphMe() {
        // The JVM accepts a URL stream handler factory only once and throws on a second call, so
        // this must be the only place in the test run that sets one. Returning null for protocols
        // other than https leaves them on the default handlers.
        URL.setURLStreamHandlerFactory(new URLStreamHandlerFactory() {
            @Override
            public URLStreamHandler createURLStreamHandler(String protocol) {
                return !"https".equals(protocol) ? null : new URLStreamHandler() {
                    @Override
                    protected URLConnection openConnection(URL url) throws IOException {
                        // Any https path other than /me fails as if offline, so no other request
                        // reaches the network.
                        if (!url.getPath().endsWith("/me")) throw new IOException("offline");
                        // connect and disconnect do nothing, and every request gets status 200 and
                        // the same JSON body, whatever its method or query.
                        return new HttpURLConnection(url) {
                            @Override
                            public void connect() { }

                            @Override
                            public void disconnect() { }

                            @Override
                            public boolean usingProxy() {
                                return false;
                            }

                            @Override
                            public int getResponseCode() {
                                return 200;
                            }

                            @Override
                            public InputStream getInputStream() {
                                return new ByteArrayInputStream("{\"id\":\"42\",\"name\":\"سامي\"}".getBytes(StandardCharsets.UTF_8));
                            }
                        };
                    }
                };
            }
        });
    }

    /**
     * Runs the screen through its full create, start and resume setup for story id, with a fixed
     * title extra.
     */
    private static CommentActivity openComments(int id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentActivity.class).putExtra("ID", id).putExtra("TITLE", "قصة");
        return Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
    }

    /**
     * The list is refilled from scratch on every change under comments/<id>, so callers always see
     * the current set. The listener is never removed, so it stays attached for the rest of the
     * test.
     */
    private static List<Comment> stored(int id) {
        final List<Comment> comments = new ArrayList<>();
        FirebaseDatabase.getInstance().getReference("comments").child(String.valueOf(id)).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                comments.clear();
                // Each child is read back through Comment's empty constructor.
                for (DataSnapshot child : dataSnapshot.getChildren()) comments.add(child.getValue(Comment.class));
            }

            @Override
            public void onCancelled(DatabaseError databaseError) { }
        });
        return comments;
    }

    /**
     * Throws if the row at position is not bound, since findViewHolderForAdapterPosition then
     * returns null; callers wait for the row first.
     */
    private static String rowText(CommentActivity activity, int position, int id) {
        RecyclerView list = activity.findViewById(R.id.comment_recyclerview);
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void listsCommentsWithAuthorsOrEmptyPanel() throws Exception {
        // Set two minutes back, so the time cell shows a relative span; the expected text is built
        // with the same DateUtils call.
        long time = System.currentTimeMillis() - 2 * DateUtils.MINUTE_IN_MILLIS;
        FirebaseDatabase.getInstance().getReference().child("users/7/user").setValue("منى");
        // push gives each comment its own time-ordered key, so both land under story 5 in this
        // order, which is the row order checked below.
        FirebaseDatabase.getInstance().getReference("comments").child("5").push().setValue(new Comment("7", time, "قصة جميلة"));
        FirebaseDatabase.getInstance().getReference("comments").child("5").push().setValue(new Comment("8", time, "شكرا"));

        CommentActivity activity = openComments(5);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Row 1 being bound means both comments have arrived.
                return ((RecyclerView) activity.findViewById(R.id.comment_recyclerview)).findViewHolderForAdapterPosition(1) != null;
            }
        });
        assertEquals(View.GONE, activity.findViewById(R.id.LinearLayout_no_comment).getVisibility());
        assertEquals("منى", rowText(activity, 0, R.id.tv_username));
        assertEquals("قصة جميلة", rowText(activity, 0, R.id.tv_comment));
        assertEquals(DateUtils.getRelativeTimeSpanString(time).toString(), rowText(activity, 0, R.id.tv_time));
        assertEquals("", rowText(activity, 1, R.id.tv_username)); // no name stored for user 8
        assertEquals("شكرا", rowText(activity, 1, R.id.tv_comment));

        // A story with no comments shows the empty panel instead of the list.
        assertEquals(View.VISIBLE, openComments(6).findViewById(R.id.LinearLayout_no_comment).getVisibility());
    }

    @Test
    public void rowScrolledToAnotherCommentIgnoresItsFormerAuthor() throws Exception {
        // Twenty comments from authors u0 to u19, none with a stored name, so the list has to
        // scroll and recycle rows.
        for (int i = 0; i < 20; i++) {
            FirebaseDatabase.getInstance().getReference("comments").child("8").push().setValue(new Comment("u" + i, System.currentTimeMillis(), "تعليق " + i));
        }
        final CommentActivity activity = openComments(8);
        final RecyclerView list = activity.findViewById(R.id.comment_recyclerview);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Each poll scrolls 200 pixels further, until the last row, 19, is bound.
                list.scrollBy(0, 200);
                return list.findViewHolderForAdapterPosition(19) != null;
            }
        });

        // Names are written only for authors whose rows are now off screen. A recycled holder
        // still listening for its former author would put that name on row 19.
        for (int i = 0; i < 20; i++) {
            if (list.findViewHolderForAdapterPosition(i) == null) {
                FirebaseDatabase.getInstance().getReference("users/u" + i + "/user").setValue("كاتب " + i);
            }
        }
        assertEquals("تعليق 19", rowText(activity, 19, R.id.tv_comment));
        // u19 has no stored name, so its row must stay blank.
        assertEquals("", rowText(activity, 19, R.id.tv_username));
    }

    @Test
    public void closedScreenHearsNoMoreChanges() throws Exception {
        FirebaseDatabase.getInstance().getReference("comments").child("9").push().setValue(new Comment("9", System.currentTimeMillis(), "أول"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentActivity.class).putExtra("ID", 9);
        ActivityController<CommentActivity> controller = Robolectric.buildActivity(CommentActivity.class, intent).setup();
        final RecyclerView list = controller.get().findViewById(R.id.comment_recyclerview);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.findViewHolderForAdapterPosition(0) != null;
            }
        });
        // Kept so the row can be checked after the screen is destroyed.
        TextView name = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_username);

        controller.pause().stop().destroy();
        RecyclerView.Adapter<?> closed = list.getAdapter();
        // After destroy, a new name for user 9 and a new comment must neither fill the old row nor
        // replace the list's adapter.
        FirebaseDatabase.getInstance().getReference("users/9/user").setValue("هدى");
        FirebaseDatabase.getInstance().getReference("comments").child("9").push().setValue(new Comment("9", System.currentTimeMillis(), "ثان"));
        assertEquals("", name.getText().toString());
        assertSame(closed, list.getAdapter());
    }

    @Test
    public void signedInUserSendsCommentOfOneTo200Characters() throws Exception {
        // A current access token for Facebook user 42 makes the screen treat the user as signed
        // in; the other token fields are left null.
        AccessToken.setCurrentAccessToken(new AccessToken("token", "000000000000000", "42", null, null, null, null, null, null));
        final CommentActivity activity = openComments(4);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.card_comment).getVisibility());
        EditText text = activity.findViewById(R.id.et_comment);
        List<Comment> stored = stored(4);

        // An empty comment and one of 201 characters are both refused: nothing is stored and the
        // text stays in the box.
        text.setText("");
        activity.findViewById(R.id.iv_send).performClick();
        char[] tooLong = new char[201];
        Arrays.fill(tooLong, 'ق');
        text.setText(new String(tooLong));
        activity.findViewById(R.id.iv_send).performClick();
        assertEquals(0, stored.size());
        assertEquals(201, text.length());

        text.setText("أحببت النهاية");
        activity.findViewById(R.id.iv_send).performClick();
        // The test expects the write to be seen as soon as the click returns.
        assertEquals(1, stored.size());
        // The author is the token's user ID, and the box is cleared after a successful send.
        assertEquals("42", stored.get(0).getUserId());
        assertEquals("أحببت النهاية", stored.get(0).getComment());
        assertEquals("", text.getText().toString());

        // the comment shows, and Utils.UpdateFacebook stores its author's name from Facebook
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                RecyclerView list = activity.findViewById(R.id.comment_recyclerview);
                return list.findViewHolderForAdapterPosition(0) != null && rowText(activity, 0, R.id.tv_username).equals("سامي");
            }
        });
        assertEquals("أحببت النهاية", rowText(activity, 0, R.id.tv_comment));
    }

    @Test
    public void signedOutUserHasNoInputCard() {
        // With no access token, the input card is gone and opening the screen writes nothing.
        assertEquals(View.GONE, openComments(3).findViewById(R.id.card_comment).getVisibility());
        assertTrue(stored(3).isEmpty());
    }
}
