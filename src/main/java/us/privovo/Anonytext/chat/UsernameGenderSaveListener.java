/*
 * Save button of the profile dialog. It cleans the typed username, then stores it and the chosen
 * gender in the activity's profile object and in shared preferences, and returns RESULT_OK.
 */
package us.privovo.Anonytext.chat;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.Spinner;

class UsernameGenderSaveListener implements DialogInterface.OnClickListener {

	private final EditText usernameField;
	final ChatActivity activity;
	private final Spinner genderSpinner;
	
	UsernameGenderSaveListener(ChatActivity activity, EditText username, Spinner spinner) {
		this.activity = activity;
		this.usernameField = username;
		this.genderSpinner = spinner;
	}
	
	public void onClick(DialogInterface dialog, int which) {
		activity.setResult(Activity.RESULT_OK);
		// Drops every character outside A-Z, a-z, _, -, + and =, so "ab 12_c" becomes "ab_c".
		// Input with no allowed characters saves an empty name.
		String username = usernameField.getText().toString().replaceAll("[^A-Za-z_\\-\\+=]", "");
		activity.userProfile.setUsername(username);
		SharedPreferences.Editor edit = activity.prefs.edit();
		edit.putString("usernameKey", username);					
		// Gender is matched by the spinner item's text against the enum names. Only an item
		// reading exactly Male or Female counts. Any other selection removes the stored gender key
		// and sets the profile gender to null.
		if (genderSpinner.getSelectedItem().toString().equals(Gender.Male.toString())) {
			edit.putString("genderKey", Gender.Male.toString());
			activity.userProfile.setGender(Gender.Male);
		} else if (genderSpinner.getSelectedItem().toString().equals(Gender.Female.toString())) {				
			edit.putString("genderKey", Gender.Female.toString());
			activity.userProfile.setGender(Gender.Female);
		} else {
			edit.remove("genderKey");
			activity.userProfile.setGender(null);
		}
		// The preference edits are written only here, by a synchronous commit. If an earlier line
		// throws, the preferences stay unchanged even though the profile object may already be
		// updated.
		edit.commit();
	}
	
}
