/*
 * Registers each new messaging token with the server through ServerUtilities.register and saves it
 * in shared preferences under "token" only when that call returns true.
 */
package ir.ralrinor.app.fcm;

import androidx.annotation.NonNull;

import com.google.firebase.messaging.FirebaseMessagingService;

import ir.ralrinor.app.Utils;

public class MyFirebaseInstanceIDService extends FirebaseMessagingService {

    @Override
    public void onNewToken(@NonNull String token) {
        super.onNewToken(token);

        System.out.println("xxxxx :Refreshed token: " + token);

        // Cleared when registration fails, so the next fetch registers again
        Utils.setSharedPreferenceValue(this,"token",ServerUtilities.register(this, token) ? token : "");
    }

}
