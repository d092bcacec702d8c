/*
 * Finishes the camera screen with RESULT_OK and returns the absolute path of the activity's output
 * file in the "fileName" extra of the result intent.
 */
package us.privovo.Anonytext.chat;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

class CameraDoneClickListener implements View.OnClickListener {
	CameraDoneClickListener(CameraActivity activity){
		this.activity = activity;
	}
	
	final CameraActivity activity;

    @Override
    public void onClick(View view) {
        // finish camera activity and pass file name
        Intent data = new Intent();
        data.putExtra("fileName", activity.outputFile.getAbsolutePath());
        activity.setResult(Activity.RESULT_OK, data);
        // The flag is set before finish() runs; a null outputFile would already have thrown on the
        // line above.
        activity.resultSaved = true;
        activity.finish();
    }
}
