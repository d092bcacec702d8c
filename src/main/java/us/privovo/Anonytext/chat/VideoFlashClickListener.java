/*
 * Toggles the video torch between off and torch, but only while not recording and when flash is
 * available. It stores the choice under the torch preference key and applies it with the preview
 * stopped and restarted.
 */
package us.privovo.Anonytext.chat;

import android.content.SharedPreferences;
import android.hardware.Camera;
import android.view.View;

class VideoFlashClickListener implements View.OnClickListener {
	VideoFlashClickListener(VideoActivity activity){
		this.activity = activity;
	}
	
	final VideoActivity activity;

    @Override
    public void onClick(View view) {
        // switch flash on/off
        if(!activity.recording && activity.flashAvailable) {
            String flashMode;
            // switch flash on/off
            if (activity.camera.getParameters().getFlashMode().equals(Camera.Parameters.FLASH_MODE_OFF)){
                flashMode = Camera.Parameters.FLASH_MODE_TORCH;
            }else{
                flashMode = Camera.Parameters.FLASH_MODE_OFF;
            }
            // store flash mode in settings
            SharedPreferences.Editor editor = activity.preferences.edit();
            editor.putString(activity.torchPreferenceKey, flashMode);
            editor.commit();
            // switch flash mode
            activity.camera.stopPreview();
            Camera.Parameters parameters = activity.camera.getParameters();
            parameters.setFlashMode(flashMode);
            // Exceptions here are swallowed, so the icon keeps its old state while the saved
            // preference already holds the new mode.
            try {
                activity.camera.setParameters(parameters);
                // update button icon
                activity.setFlashIcon(flashMode);
            }catch (Exception e){
            }
            try {
                activity.camera.startPreview();
            }catch (Exception e){
            }
        }
    }
}
