// Stand-in for Firebase Cloud Messaging's client: one registration token for this install.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseMessaging {

    private static final String TOKEN = UUID.randomUUID().toString();

    public static FirebaseMessaging getInstance() {
        // This makes a new object on each call, unlike Firebase's single instance.
        return new FirebaseMessaging();
    }

    public Task<String> getToken() {
        return Tasks.forResult(TOKEN);
    }
}
