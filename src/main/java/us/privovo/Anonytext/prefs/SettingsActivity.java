/*
 * Shows the app's preference screen, choosing by API level between hosting a SettingsFragment and
 * inflating the preferences XML directly. The static strings are the keys other code uses to read
 * the stored settings.
 */
package us.privovo.Anonytext.prefs;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceActivity;

import us.privovo.Anonytext.R;

@SuppressLint("NewApi") 
public class SettingsActivity extends PreferenceActivity {
	
	public static String autoReconnectKey = "pref_auto_reconnect";
	public static String autoPlayKey = "pref_auto_play";
	public static String notificationSoundKey = "pref_notification_sound"; 
	public static String KEY_CHAT_END = "pref_chat_end";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Fragments arrive at API 11; older devices fall back to loading the XML into the activity
		// itself.
		if (Build.VERSION.SDK_INT >= 11) {
			getFragmentManager().beginTransaction()
				.replace(android.R.id.content, new SettingsFragment())
				.commit();
		}
		else {
			addPreferencesFromResource(R.xml.preferences);
		}
	}
	
}
