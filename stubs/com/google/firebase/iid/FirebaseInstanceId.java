package com.google.firebase.iid;

/**
 * Stand-in for Firebase's FirebaseInstanceId (Firebase instance ID / push token), which no
 * registry serves here. There is no push service, so there is no token.
 */
public class FirebaseInstanceId {
    public static FirebaseInstanceId getInstance() {
        return new FirebaseInstanceId();
    }

    public String getToken() {
        return null;
    }
}
