package us.privovo.Anonytext.chat;

/**
 * Runs executeCameraTask on a new thread for an upward swipe.
 */
class CameraFocusThread extends Thread{
	CameraFocusThread(CameraTaskRunner runner){
		this.runner = runner;
	}
	
	final CameraTaskRunner runner;

	@Override
	public void run() {
		runner.activity.executeCameraTask();
	}
}
