/*
 * Holds the touch listener only to reach its activity; reopening the camera happens on this
 * thread.
 */
package us.privovo.Anonytext.chat;

/**
 * Runs switchCamera on a new thread for an upward swipe.
 */
class CameraSwipeUpThread extends Thread{
	CameraSwipeUpThread(CameraTouchListener touchListener){
		this.touchListener = touchListener;
	}
	
	final CameraTouchListener touchListener;

	@Override
	public void run() {
		touchListener.activity.switchCamera();
	}
}
