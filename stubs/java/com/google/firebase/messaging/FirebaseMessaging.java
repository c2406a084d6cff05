/*
 * Stand-in for Firebase Cloud Messaging, which can't run here: it keeps the topics subscribed to
 * and receives nothing.
 */
package com.google.firebase.messaging;

import java.util.LinkedHashSet;
import java.util.Set;

public class FirebaseMessaging {

    private static FirebaseMessaging instance;

    private final Set<String> topics = new LinkedHashSet<>();

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    /**
     * Returns nothing here, while the real method returns a Task.
     */
    public void subscribeToTopic(String topic) {
        topics.add(topic);
    }

    /** Not in the real API: the topics subscribed so far. */
    public Set<String> getTopics() {
        return topics;
    }
}
