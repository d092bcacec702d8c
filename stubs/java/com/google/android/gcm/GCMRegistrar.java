// Stand-in for the push library's registrar: checks, the stored registration id, and registration, which issues an id as the push service would and delivers it to the app's GCMIntentService.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public final class GCMRegistrar {

    static final String REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    static final String RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    private static final String PREFS = "gcm_stand_in";
    private static final String KEY_ID = "registration_id";

    private GCMRegistrar() {
    }

    /** Device check: nothing to check here. */
    public static void checkDevice(Context context) {
    }

    /** Manifest check: nothing to check here. */
    public static void checkManifest(Context context) {
    }

    /** The stored registration id, or "" when not registered. */
    public static String getRegistrationId(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_ID, "");
    }

    /** Registers: issues a new id, stores it and delivers REGISTRATION to the app's GCMIntentService. */
    public static void register(Context context, String... senderIds) {
        String id = "regid-" + UUID.randomUUID();
        store(context, id);
        Intent intent = new Intent(REGISTRATION);
        intent.setClassName(context, context.getPackageName() + ".GCMIntentService");
        intent.putExtra("registration_id", id);
        context.startService(intent);
    }

    static void store(Context context, String id) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_ID, id).commit();
    }
}
