package us.privovo.Anonytext.chat;

class VideoStopThread extends Thread {
	
	final VideoRecorderCallback callbacks;
	
	VideoStopThread(VideoRecorderCallback callbacks) {
		this.callbacks = callbacks;
	}
	
	/**
	 * Runs switchCamera on its own thread, the same as the other swipe threads.
	 */
	public void run() {
		callbacks.activity.switchCamera();
	}
	
}
