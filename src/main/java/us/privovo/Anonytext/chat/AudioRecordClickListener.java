/*
 * Toggle handler for one record button. It picks stop or start by reading the button's current
 * label.
 */
package us.privovo.Anonytext.chat;

import android.view.View;
import android.widget.Button;

import us.privovo.Anonytext.R;

class AudioRecordClickListener implements View.OnClickListener {
	
	private final String path;
	final AudioActivity activity;
	
	AudioRecordClickListener(AudioActivity activity, String path) {
		this.activity = activity;
		this.path = path;
	}
	
	public void onClick(View view) {
		Button recordStopButton = (Button) view;
		// A label equal to the stop-audio string means recording is running. Any other label
		// starts a recording.
		if (recordStopButton.getText().toString().equals(activity.getString(R.string.layout_record_stop_audio))) {
			activity.stopRecording(path);
		} else {
			activity.startRecording();
		}
	}
	
}
