package us.privovo.Anonytext.chat;

/**
 * Runs executeCameraTask on a new thread for a left swipe.
 */
class CameraStopThread extends Thread{
	CameraStopThread(CameraTaskRunner runner){
		this.runner = runner;
	}
	
	final CameraTaskRunner runner;

	@Override
	public void run() {
		runner.activity.executeCameraTask();
	}
}
