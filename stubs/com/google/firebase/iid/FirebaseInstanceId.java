package com.google.firebase.iid;

import java.util.UUID;

/**
 * Stand-in for Firebase's FirebaseInstanceId (FCM registration), which no registry serves as a
 * usable jar and which can't reach Google here. The instance id is made once per process, and the
 * token is derived from it.
 */
public class FirebaseInstanceId {

    private static FirebaseInstanceId instance;
    private final String id = UUID.randomUUID().toString();

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    public String getToken() {
        return UUID.nameUUIDFromBytes(("fcm|" + id).getBytes()).toString();
    }
}
