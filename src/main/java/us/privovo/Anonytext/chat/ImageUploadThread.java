package us.privovo.Anonytext.chat;

import android.widget.Toast;

import java.io.File;

import us.privovo.Anonytext.R;
import us.privovo.Anonytext.ServerApi;

class ImageUploadThread extends Thread {
	
	private final File file;
	final ChatActivity activity;
	
	ImageUploadThread(ChatActivity activity, File file) {
		this.activity = activity;
		this.file = file;
	}

	/**
	 * Runs off the UI thread.
	 */
	public void run() {
		try {
			String response = ServerApi.uploadImage(activity, file, activity.androidId);
			// A null response means the upload gave nothing to send, so no chat message goes out
			// and the user is told it was not sent.
			if (response != null) {
				activity.sendXmppMessage("imageMessage", response);
			} else {
				activity.showStatusOnUi(activity.getString(R.string.error_message_not_sent), Toast.LENGTH_SHORT);
			}
		} catch (Exception e) { e.printStackTrace(); }
	}
}
