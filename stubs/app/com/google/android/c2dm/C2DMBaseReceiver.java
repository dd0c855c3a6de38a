/*
 * Stand-in for the push service client (com.google.android.c2dm): the app's receiver of the
 * service's broadcasts. A registration broadcast reaches onRegistered, a message
 * broadcast reaches onMessage; both run on the main thread.
 */
package com.google.android.c2dm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class C2DMBaseReceiver extends BroadcastReceiver {
    public C2DMBaseReceiver(String senderId) {
    }

    public abstract void onRegistered(Context context, String registrationId);

    public abstract void onUnregistered(Context context);

    public abstract void onError(Context context, String errorId);

    protected abstract void onMessage(Context context, Intent intent);

    @Override
    public void onReceive(Context context, Intent intent) {
        // onError and onUnregistered are never called here; the client library routes registration
        // replies carrying error or unregistered extras to them.
        if (C2DMessaging.ACTION_REGISTRATION.equals(intent.getAction())) {
            onRegistered(context, intent.getStringExtra("registration_id"));
        } else if (C2DMessaging.ACTION_RECEIVE.equals(intent.getAction())) {
            onMessage(context, intent);
        }
    }
}
