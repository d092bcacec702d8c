package us.privovo.Anonytext.chat;

import java.io.File;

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
			// A null response means the upload gave nothing to send, so no chat message goes out.
			if (response != null) {
				activity.sendXmppMessage("imageMessage", response);
			}
		} catch (Exception e) { e.printStackTrace(); }
	}
}
