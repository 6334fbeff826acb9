/*
 * Stand-in for Firebase Cloud Messaging's entry point (com.google.firebase.messaging.FirebaseMessaging),
 * with the members the code calls: getInstance() and getToken(). The served library needs
 * Play services and Google's servers to get a token; this one makes the token here, once per process, and
 * hands it on through a Task, completed on a worker thread as the library's is.
 */
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.UUID;

public class FirebaseMessaging {

    private static FirebaseMessaging instance;
    private final String token = UUID.randomUUID().toString();

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    public Task<String> getToken() {
        final TaskCompletionSource<String> source = new TaskCompletionSource<>();
        new Thread(new Runnable() {
            @Override
            public void run() {
                source.setResult(token);
            }
        }).start();
        return source.getTask();
    }
}
