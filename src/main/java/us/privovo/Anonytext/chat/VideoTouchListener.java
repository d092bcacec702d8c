/*
 * Maps gestures on the video preview to VideoActivity, reading and driving its recording state
 * directly.
 */
package us.privovo.Anonytext.chat;

import android.content.Context;

import us.privovo.Anonytext.gesture.SwipeTouchListener;

class VideoTouchListener extends SwipeTouchListener {

	final VideoActivity activity;
	
	VideoTouchListener(VideoActivity activity, Context context) {
		super(context);
		this.activity = activity;
	}
	
	/**
	 * A tap toggles recording based on the activity's recording flag.
	 */
	public void onTap() {
		// Reads the activity's recording field, so startRecording and stopRecording must keep it
		// current for taps to toggle correctly.
		if (activity.recording) {
			activity.stopRecording();
		} else {
			activity.startRecording();
		}
	}
	
	/**
	 * Every swipe first stops an active recording. All four swipe threads then call switchCamera
	 * off the UI thread.
	 */
	public void onSwipeRight() {
		// stopRecording is called on the touch thread before the switch thread is created, so the
		// stop is issued before switchCamera starts.
		if (activity.recording) {
			activity.stopRecording();
		}
		new VideoSwipeRightThread(this).start();
	}
	
	public void onSwipeLeft() {
		if (activity.recording) {
			activity.stopRecording();
		}				
		new VideoSwipeLeftThread(this).start();
	}

	public void onSwipeUp() {
		if (activity.recording) {
			activity.stopRecording();
		}
		new VideoSwipeUpThread(this).start();
	}

	public void onSwipeDown() {
		if (activity.recording) {
			activity.stopRecording();
		}
		new VideoSwipeDownThread(this).start();
	}
}
