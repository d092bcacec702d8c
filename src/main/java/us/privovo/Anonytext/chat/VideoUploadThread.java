package us.privovo.Anonytext.chat;

import java.io.File;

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
			// Uses uploadRecording. VideoUploadAltThread sends the same message type through
			// uploadVideo instead.
			String response = ServerApi.uploadRecording(activity, file, activity.androidId);
			if (response != null) {
				activity.sendMessage("videoMessage", response);
			}			
		} catch (Exception e) { e.printStackTrace(); }
	}
	
}
