/*
 * Fills the fragment with the preference screen from the preferences XML resource; the framework
 * stores the chosen values.
 */
package us.privovo.Anonytext.prefs;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import us.privovo.Anonytext.R;

public class SettingsFragment extends PreferenceFragment {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}
}
