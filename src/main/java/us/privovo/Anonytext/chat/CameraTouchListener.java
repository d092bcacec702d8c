/*
 * Connects SwipeTouchListener's gesture callbacks to CameraActivity. The tap calls
 * startCameraPreview on the touch-handling thread.
 */
package us.privovo.Anonytext.chat;

import android.annotation.SuppressLint;
import android.content.Context;

import us.privovo.Anonytext.gesture.SwipeTouchListener;

/**
 * Maps gestures to camera actions. A tap restarts preview, and each swipe runs switchCamera
 * on its own new thread, off the UI thread.
 */
class CameraTouchListener extends SwipeTouchListener {
    CameraTouchListener (CameraActivity activity, Context context){
        super(context);
        this.activity = activity;
    }

    final CameraActivity activity;

	@SuppressLint("NewApi")
	@Override
    public void onTap(){
        // Restarts the preview only when the camera is open and exposureLocked has been cleared;
        // while a photo is shown the tap does nothing.
        activity.startCameraPreview();
    }

    @Override
	public void onSwipeRight() {
		// All four directions behave alike: each toggles between camera 0 and camera 1 through
		// switchCamera.
		new CameraSwipeRightThread(this).start();
	}
	
	@Override
	public void onSwipeLeft() {
		new CameraSwipeLeftThread(this).start();
	}
		
	@Override
	public void onSwipeUp() {
		new CameraSwipeUpThread(this).start();
	}

    @Override
    public void onSwipeDown() {
        new CameraSwipeDownThread(this).start();
    }
}
