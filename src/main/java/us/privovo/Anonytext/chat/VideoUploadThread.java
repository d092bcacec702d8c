/*
 * Background thread that uploads one video file with this device's id. A non-null server response
 * is sent as a videoMessage.
 */
package us.privovo.Anonytext.chat;

import android.widget.Toast;

import java.io.File;

import us.privovo.Anonytext.R;
import us.privovo.Anonytext.ServerApi;

class VideoUploadThread extends Thread {
	
	private final File file;
	final ChatActivity activity;
	
	VideoUploadThread(ChatActivity activity, File file) {
		this.activity = activity;
		this.file = file;
	}
	
	public void run() {
		try {
			// Uses uploadVideo. A null response sends nothing and tells the user; exceptions are only
			// logged.
			String response = ServerApi.uploadVideo(activity, file, activity.androidId);
			if (response != null) {
				// The upload response string itself becomes the message payload.
				activity.sendXmppMessage("videoMessage", response);
			} else {
				// The notice goes through showStatusOnUi because this code runs on a background
				// thread.
				activity.showStatusOnUi(activity.getString(R.string.error_message_not_sent), Toast.LENGTH_SHORT);
			}			
		} catch (Exception e) { e.printStackTrace(); }
	}
	
}
