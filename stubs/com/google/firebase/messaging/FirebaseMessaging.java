// Stand-in for Firebase Cloud Messaging's client, which needs Google Play services and Google's
// servers: it issues one registration token for this install and hands it out on every call.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseMessaging {

    private static final String TOKEN = UUID.randomUUID().toString();

    public static FirebaseMessaging getInstance() {
        return new FirebaseMessaging();
    }

    public Task<String> getToken() {
        return Tasks.forResult(TOKEN);
    }
}
