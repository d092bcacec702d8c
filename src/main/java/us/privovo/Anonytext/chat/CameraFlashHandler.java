/*
 * Runs on the handler's thread and passes the flash mode string in msg.obj to setFlashIcon;
 * returning false lets Handler's own handleMessage run as well.
 */
package us.privovo.Anonytext.chat;

import android.os.Handler;
import android.os.Message;

class CameraFlashHandler implements Handler.Callback {
	CameraFlashHandler(CameraActivity activity){
		this.activity = activity;
	}
	
	final CameraActivity activity;

    @Override
    public boolean handleMessage(Message message){
        // update flash button icon
        String mode = (String) message.obj;
        activity.setFlashIcon(mode);
        return false;
    }
}
