/*
 * Background thread started by VideoTouchListener for a right swipe; it holds the listener only to
 * reach its VideoActivity.
 */
package us.privovo.Anonytext.chat;

class VideoSwipeRightThread extends Thread {
	
	final VideoTouchListener touchListener;
	
	VideoSwipeRightThread(VideoTouchListener touchListener) {
		this.touchListener = touchListener;
	}
	
	/**
	 * Switches the camera off the UI thread after any recording has stopped.
	 */
	public void run() {
		touchListener.activity.switchCamera();
	}
	
}
