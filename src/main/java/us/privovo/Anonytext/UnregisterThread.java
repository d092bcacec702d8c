/*
 * Thread that tells the server a push registration ID was removed, off the service callback, and
 * logs any exception instead of rethrowing it.
 */
package us.privovo.Anonytext;

import android.content.Context;
import android.util.Log;

class UnregisterThread extends Thread {
    final GCMIntentService service;
    private final Context context;
    private final String registrationId;

    UnregisterThread(GCMIntentService service, Context context, String registrationId) {
        super();
        this.service = service;
        this.context = context;
        this.registrationId = registrationId;
    }

    @Override
    public void run() {
        try {
            // The server call may throw; the catch logs it and the thread ends.
            ServerApi.unregisterDevice(context, registrationId);
        }
        catch (Exception e) {
            Log.e("C2DMService - setMessagingToken", e.toString());
        }
    }
}
