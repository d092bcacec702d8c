/*
 * Background thread started by VideoTouchListener for a left swipe; it holds the listener only to
 * reach its VideoActivity.
 */
package us.privovo.Anonytext.chat;

class VideoSwipeLeftThread extends Thread {
	
	final VideoTouchListener touchListener;
	
	VideoSwipeLeftThread(VideoTouchListener touchListener) {
		this.touchListener = touchListener;
	}
	
	/**
	 * Runs switchCamera on its own thread, the same as the other swipe threads.
	 */
	public void run() {
		touchListener.activity.switchCamera();
	}
	
}
