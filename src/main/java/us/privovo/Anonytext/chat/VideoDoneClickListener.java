/*
 * Done button of the video screen. It backs up the recording, returns the temp file path as
 * "fileName" with RESULT_OK, flags the temp file to be kept, then closes.
 */
package us.privovo.Anonytext.chat;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

class VideoDoneClickListener implements View.OnClickListener {

	final VideoActivity activity;
	
	VideoDoneClickListener(VideoActivity activity) {
		this.activity = activity;
	}
	
	public void onClick(View v) {
		activity.backupRecording();
		Intent resultIntent = new Intent();
		resultIntent.putExtra("fileName", activity.tempFile.getAbsolutePath());
		activity.setResult(Activity.RESULT_OK, resultIntent);
		activity.keepTempFile = true;
		activity.finish();
	}
	
}
