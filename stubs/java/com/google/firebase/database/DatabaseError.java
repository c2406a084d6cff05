/*
 * Part of the stand-in for the Firebase Realtime Database client (see FirebaseDatabase). The
 * in-memory database never fails, so nothing makes one.
 */
package com.google.firebase.database;

/**
 * Has none of the real class's methods, such as getMessage.
 */
public class DatabaseError {
}
