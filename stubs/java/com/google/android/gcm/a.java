// Stand-in for the push library's base intent service: turns the push service's REGISTRATION and RECEIVE intents into the callbacks a..d.
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class a extends IntentService {

    protected a(String... senderIds) {
        super("GCMIntentService");
    }

    /** A push message arrived. */
    protected abstract void a(Context context, Intent intent);

    /** Registration failed with this error id. */
    protected abstract void b(Context context, String errorId);

    /** Registered with this registration id. */
    protected abstract void c(Context context, String registrationId);

    /** Unregistered; the id is the one that was stored. */
    protected abstract void d(Context context, String registrationId);

    /** Public so a test can deliver an intent synchronously. */
    @Override
    public void onHandleIntent(Intent intent) {
        Context context = getApplicationContext();
        String action = intent.getAction();
        if (b.REGISTRATION.equals(action)) {
            String id = intent.getStringExtra("registration_id");
            String error = intent.getStringExtra("error");
            if (id != null) {
                b.store(context, id);
                c(context, id);
            } else if (intent.getStringExtra("unregistered") != null) {
                String old = b.e(context);
                b.store(context, "");
                d(context, old);
            } else if (error != null) {
                b(context, error);
            }
        } else if (b.RECEIVE.equals(action)) {
            a(context, intent);
        }
    }
}
