/*
 * Records one voice clip into a private media file and returns its path to the caller. onCreate
 * fixes outputPath once and hands the activity to the record button, mic image, send button and
 * tick listeners. toggleRecording then flips between startRecording and stopRecording using the
 * recording flag. The send button calls finishRecording, which stops any take, returns the path
 * under "fileName" and sets keepFile before finish. onDestroy deletes the file only when nothing
 * was sent, and onPause stops a take so leaving the screen does not leave the recorder running.
 */
package us.privovo.Anonytext.chat;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.io.File;
import java.util.Calendar;

import us.privovo.Anonytext.R;

/**
 * Records a voice clip from the microphone. The same file is reused by every take, and it is
 * handed back as "fileName" when sent.
 */
public class AudioActivity extends Activity
{
	/**
	 * In seconds.
	 */
	int maxDuration = 120;
	ProgressBar progressBar;
	Chronometer chronometer;
	/**
	 * Non-null only between a successful start and the next stop; a failed prepare or start
	 * releases it and leaves it null again.
	 */
	MediaRecorder recorder;
	/**
	 * True only after prepare and start both succeed; toggleRecording, finishRecording and onPause
	 * read it to decide whether a stop is due.
	 */
	boolean recording;
	String outputPath = "";
	Button recordButton;
	Button sendButton;
	/**
	 * Read only in onDestroy, where false deletes the clip.
	 */
	boolean keepFile;
	
	/**
	 * The send button shows once a take has begun. The timer base is reset so the tick listener
	 * counts from zero.
	 */
	final void startRecording()
	{
		recorder = new MediaRecorder();
		// The call order follows MediaRecorder's state rules: source, format, encoder, file.
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		recorder.setOutputFile(outputPath);
		try
		{
			// If prepare or start throws, the method returns before recording is set, so the
			// button text, send button and timer stay as they were.
			recorder.prepare();
			recorder.start();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			recorder.release();
			recorder = null;
			return;
		}
		recording = true;
		recordButton.setText(R.string.layout_record_stop_audio);
		sendButton.setVisibility(View.VISIBLE);
		progressBar.setProgress(0);
		chronometer.setBase(SystemClock.elapsedRealtime());
		chronometer.start();
	}
	
	/**
	 * The path argument only feeds the log line; the file written is always the one given to
	 * setOutputFile. With a null recorder only the timer, flag and button text are reset.
	 */
	final void stopRecording(String path)
	{
		chronometer.stop();
		if (recorder != null)
		{
			try
			{
				// stop() throws when no valid data was captured, e.g. on an immediate stop.
				recorder.stop();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			recorder.release();
			recorder = null;
		}
		recording = false;
		recordButton.setText(R.string.layout_record_audio);
		Log.i("Audio", "Recording saved to " + path);
	}
	
	final void toggleRecording()
	{
		if (recording)
			stopRecording(outputPath);
		else
			startRecording();
	}
	
	/**
	 * Stops a running take and hands the file back.
	 */
	final void finishRecording()
	{
		if (recording)
			stopRecording(outputPath);
		Intent data = new Intent();
		data.putExtra("fileName", new File(outputPath).getAbsolutePath());
		setResult(Activity.RESULT_OK, data);
		// Set before finish(), so the file is kept when teardown runs.
		keepFile = true;
		finish();
	}
	
	/**
	 * The output is "<files>/media/<current millis>". A "quickReply" extra begins recording
	 * immediately.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		ChatActivity.createMediaDirectory(this);
		// createMediaDirectory runs first so the media folder exists before the recorder writes
		// into it.
		outputPath = this.getFilesDir() + File.separator + "media" + File.separator + String.valueOf(Calendar.getInstance().getTimeInMillis());
		setContentView(R.layout.audio);
		ImageView micView = (ImageView) findViewById(R.id.audio_mic);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		chronometer = (Chronometer) findViewById(R.id.chronometer);
		recordButton = (Button) findViewById(R.id.button_recordAudio);
		sendButton = (Button) findViewById(R.id.button_sendAudio);
		recordButton.setText(R.string.layout_record_audio);
		// Both the record listener and the tick listener receive outputPath as it stands here, so
		// it must be set before this point.
		recordButton.setOnClickListener(new AudioRecordClickListener(this, outputPath));
		micView.setOnClickListener(new AudioMicClickListener(this));
		// Stays hidden until startRecording succeeds.
		sendButton.setVisibility(View.INVISIBLE);
		sendButton.setOnClickListener(new AudioButtonClickListener(this));
		chronometer.setOnChronometerTickListener(new AudioTickListener(this, outputPath));
		// Comes after every view and listener is set up, since startRecording touches the buttons,
		// progress bar and chronometer.
		if (getIntent().getBooleanExtra("quickReply", false))
			startRecording();
	}
	
	@Override
	public void onPause()
	{
		// The microphone is not held while paused.
		if (recording)
			stopRecording(outputPath);
		super.onPause();
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// A clip that was not sent is not kept.
		if (!keepFile)
			new File(outputPath).delete();
	}
}
