package us.privovo.Anonytext.chat;

class VideoStartThread extends Thread {
	
	final VideoRecorderCallback callbacks;
	
	VideoStartThread(VideoRecorderCallback callbacks) {
		this.callbacks = callbacks;
	}
	
	/**
	 * Switches the camera off the UI thread after any recording has stopped.
	 */
	public void run() {
		callbacks.activity.switchCamera();
	}
	
}
