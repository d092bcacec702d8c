/*
 * Launch activity. It fills in preference defaults, makes sure the device has a push registration
 * that the server knows about, and then shows the splash screen for a result. When the splash
 * returns, it opens the chat screen and finishes itself.
 */
package us.privovo.Anonytext;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;

import us.privovo.Anonytext.chat.ChatActivity;

public class Main extends Activity {

    /**
     * Name of the private preferences file that GCMIntentService also uses to clear
     * GCMRegIdRegistered.
     */
    public static String sharedPreferencesName = "sharedpreferences";

    SharedPreferences settings = null;
    private int splashRequestCode = 1111111;

    public void registerGcm() {
        // These GCMRegistrar checks throw when the device or the manifest cannot support push,
        // which aborts onCreate.
        GCMRegistrar.checkDevice(this);
        GCMRegistrar.checkManifest(this);
        final String regId = GCMRegistrar.getRegistrationId(this);
        // An empty ID means no registration yet, and the new ID arrives later in
        // GCMIntentService.onRegistered.
        if (regId.equals("")) {
            GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
        }
        else {
            if (!settings.getBoolean("GCMRegIdRegistered", false)) {
                try {
                    // Unlike RegisterThread, this call runs directly on the calling thread, and
                    // any failure is only printed.
                    ServerApi.registerDevice(this.getBaseContext(), regId);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
            Log.v("GCM Info", "Already registered");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Any result code from the splash opens the chat screen, and finish keeps Back from
        // returning to this activity.
        if (requestCode == splashRequestCode) {
            Intent chatActivityIntent = new Intent(this, ChatActivity.class);
            startActivity(chatActivityIntent);
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With false, defaults are written only for keys that have never been set, so user changes
        // survive.
        PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
        settings = getSharedPreferences(sharedPreferencesName, 0);
        // settings must be assigned before registerGcm reads the registration flag.
        registerGcm();
        Intent splashIntent = new Intent(this, SplashActivity.class);

        startActivityForResult(splashIntent, splashRequestCode);
    }
}
