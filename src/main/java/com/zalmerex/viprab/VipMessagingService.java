package com.zalmerex.viprab;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.google.firebase.messaging.FirebaseMessagingService;

public class VipMessagingService extends FirebaseMessagingService {

    @Override
    public void onCreate() {

        try {

            NotificationManager manager = ContextCompat.getSystemService(this, NotificationManager.class);

            // The google_message_id string resource names the channel. If it is missing, the
            // exception is only logged and no channel is created.
            String messageId = getResources().getString(this.getResources().getIdentifier("google_message_id", "string", this.getPackageName()));

            // Channels exist from Android 8.0. An existing channel with this id is reused, not
            // recreated.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                NotificationChannel channel = manager.getNotificationChannel(messageId);
                if (channel == null) {
                    channel = new NotificationChannel(messageId, "Firebase", NotificationManager.IMPORTANCE_HIGH);
                    manager.createNotificationChannel(channel);
                }
            }
        } catch (Exception ex) {
            Log.d("vipFireBase", "Failed to load vip ", ex);

        }
    }

    @Override
    public void onNewToken(String token) {

        // The token is only logged here. Script fetches it through getFireBaseMessageToken.
        Log.e("VipToken", "VipToken:" + token);

    }

}
