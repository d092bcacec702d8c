/*
 * Click handler for the media choice screen. It returns RESULT_OK with audio as the "mediatype"
 * extra, then closes the screen.
 */
package us.privovo.Anonytext.chat;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

class AudioChoiceListener implements View.OnClickListener {
	
	final MediaChoiceActivity activity;
	
	AudioChoiceListener(MediaChoiceActivity activity) {
		this.activity = activity;
	}
	
	public void onClick(View v) {
		Intent resultIntent = new Intent().putExtra("mediatype", MediaType.audio);
		activity.setResult(Activity.RESULT_OK, resultIntent);
		activity.finish();
	}
	
}
