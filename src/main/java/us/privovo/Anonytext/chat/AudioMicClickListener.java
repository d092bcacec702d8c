/*
 * Forwards taps on the microphone image to AudioActivity.toggleRecording, so the image behaves
 * like the record button.
 */
package us.privovo.Anonytext.chat;

import android.view.View;

/**
 * One button both starts and stops; the activity tracks which applies.
 */
class AudioMicClickListener implements View.OnClickListener {
	AudioMicClickListener(AudioActivity activity){
		this.activity = activity;
	}
	
	final AudioActivity activity;

    @Override
    public void onClick(View view){
        // start/stop recording
        activity.toggleRecording();
    }
}
