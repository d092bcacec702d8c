/*
 * Holds the touch listener only to reach its activity; like every other swipe, left ends in
 * switchCamera.
 */
package us.privovo.Anonytext.chat;

/**
 * Runs switchCamera on a new thread for a left swipe.
 */
class CameraSwipeLeftThread extends Thread{
	CameraSwipeLeftThread(CameraTouchListener touchListener){
		this.touchListener = touchListener;
	}
	
	final CameraTouchListener touchListener;

	@Override
	public void run() {
		touchListener.activity.switchCamera();
	}
}
