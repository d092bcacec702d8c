/*
 * Uploads a recorded audio file on a background thread. On success the server's response is sent
 * as an "audioMessage" chat message; a null response shows the not-sent error through
 * showStatusOnUi.
 */
package us.privovo.Anonytext.chat;

import android.widget.Toast;

import java.io.File;

import us.privovo.Anonytext.R;
import us.privovo.Anonytext.ServerApi;

class AudioUploadThread extends Thread {
	
	private final File file;
	final ChatActivity activity;
	
	AudioUploadThread(ChatActivity activity, File file) {
		this.activity = activity;
		this.file = file;
	}
	
	public void run() {
		try {
			// Uses uploadRecording and announces a voice clip. VideoUploadThread uploads videos
			// through uploadVideo instead.
			String response = ServerApi.uploadRecording(activity, file, activity.androidId);
			// Any exception from the upload or the send is only printed, so the user sees no
			// message for it.
			if (response != null) {
				activity.sendXmppMessage("audioMessage", response);
			} else {
				activity.showStatusOnUi(activity.getString(R.string.error_message_not_sent), Toast.LENGTH_SHORT);
			}			
		} catch (Exception e) { e.printStackTrace(); }
	}
	
}
