package us.privovo.Anonytext.chat;

/**
 * Runs executeCameraTask on a new thread for a downward swipe.
 */
class CameraCaptureThread extends Thread{
	CameraCaptureThread(CameraTaskRunner runner){
		this.runner = runner;
	}
	
	final CameraTaskRunner runner;

	@Override
	public void run() {
		runner.activity.executeCameraTask();
	}
}
