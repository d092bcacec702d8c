package us.privovo.Anonytext.chat;

import android.annotation.SuppressLint;
import android.content.Context;

import us.privovo.Anonytext.gesture.CameraBaseTask;

/**
 * Maps gestures to camera actions. A tap restarts preview, and each swipe runs executeCameraTask
 * on its own new thread, off the UI thread.
 */
class CameraTaskRunner extends CameraBaseTask {
    CameraTaskRunner (CameraActivity activity, Context context){
        super(context);
        this.activity = activity;
    }

    final CameraActivity activity;

	@SuppressLint("NewApi")
	@Override
    public void onTap(){
        activity.startCameraPreview();
    }

    @Override
	public void onSwipeRight() {
		new CameraStartThread(this).start();
	}
	
	@Override
	public void onSwipeLeft() {
		new CameraStopThread(this).start();
	}
		
	@Override
	public void onSwipeUp() {
		new CameraFocusThread(this).start();
	}

    @Override
    public void onSwipeDown() {
        new CameraCaptureThread(this).start();
    }
}
