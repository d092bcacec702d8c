/*
 * Finishes the video player activity as soon as the media player reports that playback has
 * completed.
 */
package us.privovo.Anonytext.chat;

import android.media.MediaPlayer;

class VideoPlaybackCompletionListener implements MediaPlayer.OnCompletionListener {
	VideoPlaybackCompletionListener(VideoPlayerActivity activity){
		this.activity = activity;
	}
	
	final VideoPlayerActivity activity;

    @Override
    public void onCompletion(MediaPlayer player) {
        // close player when playback ends
        activity.finish();
    }
}
