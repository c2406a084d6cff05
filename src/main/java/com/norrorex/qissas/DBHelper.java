/*
 * Local SQLite cache of stories and their text parts. tb_stories holds one row per story with a
 * favorite flag, and tb_contenu holds one row per (story id, part number). The updateOrInsert
 * methods check for a row and then call the update or add method. The update methods never write
 * the favorite column, so LikeStory alone controls it and it survives refreshes.
 */
package com.norrorex.qissas;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class DBHelper extends SQLiteOpenHelper {

    /**
     * Raising this runs onUpgrade, which discards every cached row.
     */
    private final static int DB_VERSION = 3;
    private final static String DB_NAME = "db_qissas";

    private final String TB_STORIES = "tb_stories";
    private final String TB_CONTENT = "tb_contenu";

    private final String ID = "id";
    private final String NAME = "name";
    private final String IMAGE_PREVIEW = "image_preview";
    private final String SUMMARY = "summary";
    private final String CONTENT = "content";
    /**
     * Written only by LikeStory and defaulting to 0; addStory and updateStory leave it untouched.
     */
    private final String FAVORIS = "favoris";
    private final String CATERORY = "category";
    private final String DATE = "r_date";
    private final String AUTHOR = "author";
    private final String ADULT = "adult";
    private final String NBR = "nbr";
    private final String N = "n";

    public DBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        String CREATE_TB_STORIES = "CREATE TABLE " + TB_STORIES + "(" + ID + " INTEGER PRIMARY KEY," + NAME + " TEXT," + IMAGE_PREVIEW + " TEXT," + SUMMARY + " TEXT,"
                + FAVORIS + " INTEGER DEFAULT 0," + CATERORY + " TEXT," + DATE + " TEXT," + AUTHOR + " TEXT," + ADULT + " INTEGER," + NBR + " INTEGER" + ")";
        db.execSQL(CREATE_TB_STORIES);

        // Composite key: each story id has at most one row per part number n.
        String CREATE_TB_CONTENT = "CREATE TABLE " + TB_CONTENT + "("+ ID + " INTEGER,"+ N + " INTEGER," + CONTENT + " TEXT,"+"PRIMARY KEY (id,n))";
        db.execSQL(CREATE_TB_CONTENT);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrades keep no data: both tables, favorites included, are dropped and created empty.
        db.execSQL("DROP TABLE IF EXISTS " + TB_STORIES);
        db.execSQL("DROP TABLE IF EXISTS " + TB_CONTENT);
        onCreate(db);
    }

    public void addStory(Story story) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put(ID, story.getID());
        values.put(NAME, story.getNAME());
        values.put(IMAGE_PREVIEW, story.getPREVIEW());
        values.put(SUMMARY, story.getSUMMARY());
        values.put(AUTHOR, story.getAUTHOR());
        values.put(CATERORY, story.getCATEGORY());
        values.put(DATE, story.getDATE());
        values.put(ADULT, story.getADULT());
        values.put(NBR, story.getNBR());

        // SQLiteDatabase.insert returns -1 instead of throwing when the id already exists, so a
        // duplicate add leaves the old row unchanged.
        db.insert(TB_STORIES, null, values);
        db.close();
    }

    public void addContent(Content content){

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put(ID, content.getID());
        values.put(N, content.getN());
        values.put(CONTENT, content.getCONTENT());

        db.insert(TB_CONTENT, null, values);
        db.close();

    }

    public Story getStory(int id) {

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(TB_STORIES, new String[]{ID,NAME,IMAGE_PREVIEW,SUMMARY,FAVORIS,CATERORY,DATE,AUTHOR,ADULT,
                NBR}, ID + "=?", new String[]{String.valueOf(id)},null,null, null, null);
        // The id must exist; with no matching row the cursor is not on a row and the reads below
        // throw.
        if (cursor != null)
            cursor.moveToFirst();

        // Only the stored value 1 counts as a favorite; 0 or any other number gives false.
        Boolean isFavory = cursor.getInt(cursor.getColumnIndex(FAVORIS)) == 1;

        Story story = new Story();
        story.setID(cursor.getInt(cursor.getColumnIndex(ID)));
        story.setNAME(cursor.getString(cursor.getColumnIndex(NAME)));
        story.setPREVIEW(cursor.getString(cursor.getColumnIndex(IMAGE_PREVIEW)));
        story.setSUMMARY(cursor.getString(cursor.getColumnIndex(SUMMARY)));
        story.setFAVORIS(isFavory);
        story.setCATEGORY(cursor.getString(cursor.getColumnIndex(CATERORY)));
        story.setDATE(cursor.getString(cursor.getColumnIndex(DATE)));
        story.setAUTHOR(cursor.getString(cursor.getColumnIndex(AUTHOR)));
        story.setADULT(cursor.getInt(cursor.getColumnIndex(ADULT)));
        story.setNBR(cursor.getInt(cursor.getColumnIndex(NBR)));
        cursor.close();

        return story;
    }

    /**
     * Returns "" when no row matches (id, n) or its text is null or empty, so callers never
     * receive null.
     */
    public String getContent(int id, int n) {

        String stringContent = "";

        String selectQuery = "SELECT  * FROM " + TB_CONTENT + " WHERE "+ ID+ " = " + id+ " AND " + N + " = " + n;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.getCount() > 0)
        {
            cursor.moveToFirst();

            if (cursor.getString(cursor.getColumnIndex(CONTENT)) != null && !cursor.getString(cursor.getColumnIndex(CONTENT)).isEmpty()) {
                stringContent = cursor.getString(cursor.getColumnIndex(CONTENT));
            }
        }
        cursor.close();
        return stringContent;
    }

    public  List<Story> getAllStories(String query,String direction){

        List<Story> storyList = new ArrayList<>();
        String selectQuery = "";
        String[] selectArgs = null;

        // An empty query lists every story. Otherwise stories whose name contains query are matched
        // through a bound LIKE argument. direction is pasted into the SQL as is, so it must be
        // "ASC" or "DESC".
        if (query.equals("")) {
            selectQuery = "SELECT  * FROM " + TB_STORIES + " ORDER BY " + ID + " "+ direction;
        } else {
            selectQuery = "SELECT  * FROM " + TB_STORIES + " WHERE " + NAME +" LIKE ? ORDER BY " + ID + " "+ direction;
            // E.g. query "cat" becomes the argument "%cat%", matching any name that contains
            // "cat".
            selectArgs = new String[]{"%" + query + "%"};
        }

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, selectArgs);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                Story story = new Story();

                Boolean isFavory = cursor.getInt(cursor.getColumnIndex(FAVORIS)) == 1;

                story.setID(cursor.getInt(cursor.getColumnIndex(ID)));
                story.setNAME(cursor.getString(cursor.getColumnIndex(NAME)));
                story.setPREVIEW(cursor.getString(cursor.getColumnIndex(IMAGE_PREVIEW)));
                story.setSUMMARY(cursor.getString(cursor.getColumnIndex(SUMMARY)));
                story.setAUTHOR(cursor.getString(cursor.getColumnIndex(AUTHOR)));
                story.setCATEGORY(cursor.getString(cursor.getColumnIndex(CATERORY)));
                story.setFAVORIS(isFavory);
                story.setDATE(cursor.getString(cursor.getColumnIndex(DATE)));
                story.setADULT(cursor.getInt(cursor.getColumnIndex(ADULT)));
                story.setNBR(cursor.getInt(cursor.getColumnIndex(NBR)));

                storyList.add(story);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return storyList;
    }

    /**
     * Counts by loading every story row and reading the cursor's size.
     */
    public int getStoriesCount() {

        String countQuery = "SELECT  * FROM " + TB_STORIES;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }


    /**
     * True when a story row with this id exists; the id is compared as a quoted literal, which
     * SQLite converts for the integer key.
     */
    public Boolean isInDataBase(int id) {
        String countQuery = "SELECT  * FROM " + TB_STORIES + " WHERE " + ID + " = '" + id +"'" ;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        Boolean inDb = cursor.getCount() > 0;
        cursor.close();

        return inDb;
    }

    /**
     * Same check as isInDataBase, then update or insert; updating keeps the row's favorite flag,
     * while deleting and re-adding would reset it to 0.
     */
    public void updateOrInsertStory(Story story){

        String countQuery = "SELECT  * FROM " + TB_STORIES + " WHERE " + ID + " = '" + story.getID() +"'" ;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        Boolean inDb = cursor.getCount() > 0;
        cursor.close();

        if (inDb) {
            updateStory(story);
        } else {
            addStory(story);
        }
    }

    /**
     * Rewrites every column except id and FAVORIS; an id with no row updates nothing.
     */
    public void updateStory(Story story) {

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(NAME, story.getNAME());
        values.put(IMAGE_PREVIEW, story.getPREVIEW());
        values.put(SUMMARY, story.getSUMMARY());
        values.put(AUTHOR, story.getAUTHOR());
        values.put(CATERORY, story.getCATEGORY());
        values.put(DATE, story.getDATE());
        values.put(ADULT, story.getADULT());
        values.put(NBR, story.getNBR());

        // updating row
        db.update(TB_STORIES, values, ID + " = ?",
                new String[]{String.valueOf(story.getID())});
    }

    /**
     * Changes only the text of the (id, n) row; if that row does not exist nothing is written.
     */
    public void updateContent(Content content) {

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(CONTENT, content.getCONTENT());

        // updating row
        db.update(TB_CONTENT, values, ID + " = ?"+ " AND " + N + " = ?",
                new String[]{String.valueOf(content.getID()),String.valueOf(content.getN())});
    }

    /**
     * Upsert for one part: an existing (id, n) row gets its text replaced, otherwise a new row is
     * inserted.
     */
    public void updateOrInsertContent(Content content){

        String countQuery = "SELECT  * FROM " + TB_CONTENT + " WHERE "+ ID+ " = " + content.getID()+ " AND " + N + " = " + content.getN() ;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery,null);
        Boolean inDb = cursor.getCount() > 0;
        cursor.close();

        if (inDb) {
            updateContent(content);
        } else {
            addContent(content);
        }
    }


    /**
     * Stores 1 for like and 0 for unlike; an id with no story row changes nothing.
     */
    public void LikeStory(boolean like,int id){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        if (like) {
            values.put(FAVORIS, 1);
        } else {
            values.put(FAVORIS, 0);
        }
        // updating row
        db.update(TB_STORIES, values, ID + " = ?",
                new String[]{String.valueOf(id)});
    }
}
