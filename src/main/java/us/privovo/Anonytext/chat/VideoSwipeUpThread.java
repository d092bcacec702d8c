/*
 * Background thread started by VideoTouchListener for an upward swipe; it holds the listener only
 * to reach its VideoActivity.
 */
package us.privovo.Anonytext.chat;

class VideoSwipeUpThread extends Thread {
	
	final VideoTouchListener touchListener;
	
	VideoSwipeUpThread(VideoTouchListener touchListener) {
		this.touchListener = touchListener;
	}
	
	/**
	 * Runs switchCamera on its own thread, the same as the other swipe threads.
	 */
	public void run() {
		touchListener.activity.switchCamera();
	}
	
}
