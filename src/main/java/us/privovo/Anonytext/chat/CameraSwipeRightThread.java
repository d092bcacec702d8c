/*
 * Holds the touch listener only to reach its activity; the switch runs on this thread, not the UI
 * thread.
 */
package us.privovo.Anonytext.chat;

/**
 * Runs switchCamera on a new thread for a right swipe.
 */
class CameraSwipeRightThread extends Thread {
	CameraSwipeRightThread(CameraTouchListener touchListener){
		this.touchListener = touchListener;
	}
	
	final CameraTouchListener touchListener;
	
	@Override
	public void run() {
		touchListener.activity.switchCamera();
	}
}
