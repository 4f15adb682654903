package ir.ralrinor.app.fcm;

import androidx.annotation.NonNull;

import com.google.firebase.messaging.FirebaseMessagingService;

import ir.ralrinor.app.Utils;

/**
 * Receives refreshed FCM registration tokens and passes each one on to local storage and to the
 * server.
 */
public class MyFirebaseInstanceIDService extends FirebaseMessagingService {

    @Override
    public void onNewToken(@NonNull String token) {
        super.onNewToken(token);

        System.out.println("xxxxx :Refreshed token: " + token);

        // The token is saved locally before ServerUtilities.register runs, so the stored copy is
        // present even if registration fails.
        Utils.setSharedPreferenceValue(this,"token",token);
        ServerUtilities.register(this, token);
    }

}
