/*
 * Holds the touch listener only to reach its activity; this direction ends in the same
 * switchCamera call as the others.
 */
package us.privovo.Anonytext.chat;

/**
 * Runs switchCamera on a new thread for a downward swipe.
 */
class CameraSwipeDownThread extends Thread{
	CameraSwipeDownThread(CameraTouchListener touchListener){
		this.touchListener = touchListener;
	}
	
	final CameraTouchListener touchListener;

	@Override
	public void run() {
		touchListener.activity.switchCamera();
	}
}
