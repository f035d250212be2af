package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.FirebaseApp;

import java.util.UUID;

/**
 * Stand-in for Firebase's FirebaseInstanceId (Firebase instance ID / push token), which no
 * registry serves here. It hands out one push token per app instance, made on first request and
 * kept in the app's preferences; there is no push service behind it. Before FirebaseApp is
 * initialized it throws, as Firebase does.
 */
public class FirebaseInstanceId {
    private final Context context;

    private FirebaseInstanceId(Context context) {
        this.context = context;
    }

    public static FirebaseInstanceId getInstance() {
        return new FirebaseInstanceId(FirebaseApp.getInstance().getApplicationContext());
    }

    /**
     * Always gives a token at once, where Firebase's getToken can return null until a token is
     * fetched.
     */
    public String getToken() {
        SharedPreferences prefs = context.getSharedPreferences("standin_firebase_iid", Context.MODE_PRIVATE);
        String token = prefs.getString("token", null);
        if (token == null) {
            token = "standin-" + UUID.randomUUID();
            prefs.edit().putString("token", token).commit();
        }
        return token;
    }
}
