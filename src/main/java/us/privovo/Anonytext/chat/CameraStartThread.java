package us.privovo.Anonytext.chat;

/**
 * Runs executeCameraTask on a new thread for a right swipe.
 */
class CameraStartThread extends Thread {
	CameraStartThread(CameraTaskRunner runner){
		this.runner = runner;
	}
	
	final CameraTaskRunner runner;
	
	@Override
	public void run() {
		runner.activity.executeCameraTask();
	}
}
