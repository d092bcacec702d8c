/*
 * Ignores the frame data and posts an empty message with what 0 to the activity's frameHandler for
 * each preview frame it is handed.
 */
package us.privovo.Anonytext.chat;

import android.hardware.Camera;

class CameraPreviewCallback implements Camera.PreviewCallback {
	CameraPreviewCallback(CameraActivity activity){
		this.activity = activity;
	}
	
	final CameraActivity activity;

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // notify handler that the preview is running
        activity.frameHandler.sendEmptyMessage(0);
    }
}
