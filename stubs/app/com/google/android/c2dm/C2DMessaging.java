/*
 * Stand-in for the push service client (com.google.android.c2dm). No push service is contacted:
 * register() makes up a registration id, keeps it on the device and hands it to the app's
 * receiver as the service's registration broadcast would.
 */
package com.google.android.c2dm;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public class C2DMessaging {
    static final String PREFERENCES = "com.google.android.c2dm";
    static final String REGISTRATION_ID = "registrationId";
    static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    /** The stored registration id, "" before registering. */
    public static String getRegistrationId(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
                .getString(REGISTRATION_ID, "");
    }

    /**
     * senderId is ignored and each call stores a fresh id; the real client sends senderId to the
     * push service, which returns the id.
     */
    public static void register(Context context, String senderId) {
        String registrationId = UUID.randomUUID().toString();
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
                .putString(REGISTRATION_ID, registrationId).commit();
        Intent intent = new Intent(ACTION_REGISTRATION);
        intent.setPackage(context.getPackageName());
        intent.putExtra("registration_id", registrationId);
        context.sendBroadcast(intent);
    }
}
