/*
 * A Handler callback that switches the shutter button and overlay between two states. what 0 shows
 * the shutter icon and hides the overlay; any other value shows a revert icon and the overlay.
 */
package us.privovo.Anonytext.chat;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import us.privovo.Anonytext.R;

class CameraShutterHandler implements Handler.Callback {
	CameraShutterHandler(CameraActivity activity){
		this.activity = activity;
	}
	
	final CameraActivity activity;

    // switch camera buttons between preview and retake state
    @Override
    public boolean handleMessage(Message message){
        if (message.what == 0){
            // reset camera buttons
            activity.shutterButton.setImageResource(R.drawable.shutter);
            activity.overlay.setVisibility(View.INVISIBLE);
        }else{
            // show retake button and overlay
            activity.shutterButton.setImageResource(android.R.drawable.ic_menu_revert);
            activity.overlay.setVisibility(View.VISIBLE);
        }
        // Returning false lets the Handler's own handleMessage run afterwards as well.
        return false;
    }
}
