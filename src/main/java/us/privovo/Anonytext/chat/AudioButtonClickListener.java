/*
 * Click handler that ends the current audio recording through the activity's finishRecording,
 * whichever view was clicked.
 */
package us.privovo.Anonytext.chat;

import android.view.View;

class AudioButtonClickListener implements View.OnClickListener {
	
	final AudioActivity activity;
	
	AudioButtonClickListener(AudioActivity activity) {
		this.activity = activity;
	}
	
	public void onClick(View v) {
		activity.finishRecording();
	}
	
}
