/*
 * Reacts when the recorder reaches its duration or file-size limit. It marks recording stopped,
 * stops the timer and shows the send button.
 */
package us.privovo.Anonytext.chat;

import android.media.MediaRecorder;
import android.view.View;

import us.privovo.Anonytext.R;

class RecorderInfoListener implements MediaRecorder.OnInfoListener {
	
	final VideoActivity activity;
	
	RecorderInfoListener(VideoActivity activity) {
		this.activity = activity;
	}
	
	public void onInfo(MediaRecorder mr, int what, int extra) {
		// Both limits are handled the same way, and any other info code is ignored.
		if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED ||
				what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED) {				
			activity.sendButton.setVisibility(View.VISIBLE);
			activity.instructionsView.setText(activity.getString(R.string.layout_video_tap_to_start));
			activity.recording = false;
			activity.timer.stop();
		}
	}
	
}
