/*
 * Plain data holder for one story comment, with an empty constructor for reading it back and a
 * full one for writing; nothing changes its fields after construction.
 */
package com.norrorex.qissas;

/**
 * A comment as stored under comments/<story id>/<key>: userId, timeCreated and comment.
 */
public class Comment {

    private String userId;
    private long timeCreated;
    private String comment;

    /**
     * Needed by the database client to read a comment back.
     */
    public Comment() { }

    public Comment(String userId, long timeCreated, String comment) {
        this.userId = userId;
        this.timeCreated = timeCreated;
        this.comment = comment;
    }

    public String getUserId() {
        return userId;
    }

    public long getTimeCreated() {
        return timeCreated;
    }

    public String getComment() {
        return comment;
    }
}
