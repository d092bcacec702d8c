// Stand-in for the push library's base intent service: turns the push service's REGISTRATION and RECEIVE intents into its callbacks.
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {

    protected GCMBaseIntentService(String... senderIds) {
        super("GCMIntentService");
    }

    /** A push message arrived. */
    protected abstract void onMessage(Context context, Intent intent);

    /** Registration failed with this error id. */
    protected abstract void onError(Context context, String errorId);

    /** Registered with this registration id. */
    protected abstract void onRegistered(Context context, String registrationId);

    /** Unregistered; the id is the one that was stored. */
    protected abstract void onUnregistered(Context context, String registrationId);

    /** Public so a test can deliver an intent synchronously. */
    @Override
    public void onHandleIntent(Intent intent) {
        Context context = getApplicationContext();
        String action = intent.getAction();
        if (GCMRegistrar.REGISTRATION.equals(action)) {
            String id = intent.getStringExtra("registration_id");
            String error = intent.getStringExtra("error");
            if (id != null) {
                GCMRegistrar.store(context, id);
                onRegistered(context, id);
            } else if (intent.getStringExtra("unregistered") != null) {
                String old = GCMRegistrar.getRegistrationId(context);
                GCMRegistrar.store(context, "");
                onUnregistered(context, old);
            } else if (error != null) {
                onError(context, error);
            }
        } else if (GCMRegistrar.RECEIVE.equals(action)) {
            onMessage(context, intent);
        }
    }
}
