/*
 * Cycles the photo flash through auto, on and off when the camera supports flash, saves the chosen
 * mode to preferences and applies it to the open camera. When exposure is not locked, the preview
 * is stopped around the change and restarted with the activity's one-shot preview callback.
 */
package us.privovo.Anonytext.chat;

import android.content.SharedPreferences;
import android.hardware.Camera;
import android.view.View;

class FlashModeClickListener implements View.OnClickListener {
	FlashModeClickListener(CameraActivity activity){
		this.activity = activity;
	}
	
	final CameraActivity activity;

    @Override
    public void onClick(View view){
        // cycle flash mode
        if (activity.flashSupported){
            String flashMode;
            // get current flash mode
            String currentFlashMode = activity.camera.getParameters().getFlashMode();
            // Any mode other than auto or on, such as off or torch, falls through to auto. A null
            // mode would throw here.
            if (currentFlashMode.equals(Camera.Parameters.FLASH_MODE_AUTO)){
                // switch to on
                flashMode = Camera.Parameters.FLASH_MODE_ON;
            }else if (currentFlashMode.equals(Camera.Parameters.FLASH_MODE_ON)){
                // switch to off
                flashMode = Camera.Parameters.FLASH_MODE_OFF;
            }else{
                // switch to auto
                flashMode = Camera.Parameters.FLASH_MODE_AUTO;
            }
            // store flash mode in settings file
            SharedPreferences.Editor editor = activity.preferences.edit();
            editor.putString(activity.flashPreferenceKey, flashMode);
            // commit writes synchronously, so the new mode is stored even if applying it below
            // throws.
            editor.commit();
            if (!activity.exposureLocked){
                // switch flash mode
                activity.camera.stopPreview();
            }
            Camera.Parameters parameters = activity.camera.getParameters();
            parameters.setFlashMode(flashMode);
            try {
                activity.camera.setParameters(parameters);
                // update button icon
                activity.setFlashIcon(flashMode);
            }catch (Exception e){
                e.printStackTrace();
            }
            // While exposure is locked the preview was never stopped, so it is left running
            // unchanged.
            if (!activity.exposureLocked){
                // start preview with new flash mode
                activity.camera.setOneShotPreviewCallback(activity.previewCallback);
                activity.camera.startPreview();
            }
        }
    }
}
