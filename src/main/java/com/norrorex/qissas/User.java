/*
 * Data holder read back from a user node; it exposes only the stored name and has no setter.
 */
package com.norrorex.qissas;

/**
 * The node users/<id>: its child user holds the Facebook name written by Utils.UpdateFacebook.
 */
public class User {

    private String user;

    public User() { }

    public String getUser() {
        return user;
    }
}
