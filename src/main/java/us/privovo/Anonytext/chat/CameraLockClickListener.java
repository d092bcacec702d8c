/*
 * Toggles the exposure lock from a button. When unlocked, it hands off to the activity's
 * lockCamera. Otherwise it clears the lock flag, restores the shutter icon and reapplies the
 * camera configuration. It then releases the auto exposure and white balance locks where supported
 * and restarts the preview.
 */
package us.privovo.Anonytext.chat;

import android.annotation.SuppressLint;
import android.hardware.Camera;
import android.os.Build;
import android.view.View;

import us.privovo.Anonytext.R;

class CameraLockClickListener implements View.OnClickListener {
	CameraLockClickListener(CameraActivity activity){
		this.activity = activity;
	}
	
	final CameraActivity activity;

    @SuppressLint("NewApi")
    @Override
    public void onClick(View view) {
        if (!activity.exposureLocked){
            // lock camera
            activity.lockCamera();
        }else{
            // release lock and reset shutter button
            activity.exposureLocked = false;
            activity.shutterButton.setImageResource(R.drawable.shutter);
            // This runs before the unlock below, so the getParameters call there reads whatever
            // settings this configuration leaves on the camera.
            activity.configureCamera(activity, activity.getCameraId(), activity.camera);
            try{
                // unlock exposure/white balance
                if (Build.VERSION.SDK_INT >= 14) {
                    Camera.Parameters parameters = activity.camera.getParameters();
                    if (parameters.isAutoExposureLockSupported()) {
                        parameters.setAutoExposureLock(false);
                    }
                    if (parameters.isAutoWhiteBalanceLockSupported()) {
                        parameters.setAutoWhiteBalanceLock(false);
                    }
                    activity.camera.setParameters(parameters);
                }
            }catch(Exception e){
                // A failed unlock is only logged, and the preview is still restarted below.
                e.printStackTrace();
            }
            try {
                // restart preview
                activity.camera.startPreview();
                // This sends what 0, the same empty message the preview callback posts for each
                // frame.
                activity.frameHandler.sendEmptyMessage(0);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
}
