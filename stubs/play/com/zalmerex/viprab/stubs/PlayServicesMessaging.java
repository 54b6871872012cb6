/*
 * Every token is app id, :APA91 and sender joined, made at once with no server, unlike FCM, whose
 * tokens come from its servers.
 */
package com.zalmerex.viprab.stubs;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

/**
 * Stand-in for Google Play services' FCM registration, which cannot run here: installed as package
 * com.google.android.gms, it answers each registration request that reaches its Messenger with a
 * token made from the request's app id and sender.
 */
public final class PlayServicesMessaging extends Handler {

    public static void install() {
        ComponentName service = new ComponentName("com.google.android.gms", "com.google.android.gms.gcm.RegistrationService");
        Intent bind = new Intent("com.google.android.c2dm.intent.REGISTER").setPackage("com.google.android.gms");
        Packages.installService(bind, service, 12451000, new Messenger(new PlayServicesMessaging()).getBinder());
    }

    private PlayServicesMessaging() {
        super(Looper.getMainLooper());
    }

    @Override
    public void handleMessage(Message request) {
        Bundle asked = request.getData().getBundle("data");
        Bundle token = new Bundle();
        token.putString("registration_id", asked.getString("appid") + ":APA91" + asked.getString("sender"));
        Message reply = Message.obtain(null, 2, request.arg1, 0);
        reply.getData().putBundle("data", token);
        try {
            request.replyTo.send(reply);
        } catch (RemoteException e) {
            throw new IllegalStateException(e);
        }
    }
}
