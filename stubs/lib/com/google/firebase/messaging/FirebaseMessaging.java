// Stand-in for Firebase's FirebaseMessaging (Google's push service is not reachable here): the subscribed topics kept in a set.
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class FirebaseMessaging {

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();
    private final Set<String> topics = Collections.synchronizedSet(new LinkedHashSet<String>());

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public void subscribeToTopic(String topic) {
        topics.add(topic);
    }

    /** The topics subscribed to so far (stand-in only). */
    public Set<String> getTopics() {
        return Collections.unmodifiableSet(topics);
    }
}
