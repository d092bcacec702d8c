/*
 * Records a video clip with the device camera and shows a live preview on a surface view. onResume
 * opens the camera, and surfaceCreated starts the preview on it. Touches on the surface go to a
 * VideoTouchListener. Each recording builds a fresh MediaRecorder on the unlocked camera, writing
 * to a timestamped file in the app's media directory while a chronometer times it. The send button
 * appears only between recordings. The torch mode and the last camera index persist in shared
 * preferences. Pausing stops any recording and releases the camera; losing the surface releases
 * the recorder and finishes the activity.
 */
package us.privovo.Anonytext.chat;

import android.app.Activity;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.Calendar;

import us.privovo.Anonytext.Main;
import us.privovo.Anonytext.R;

public class VideoActivity extends Activity implements SurfaceHolder.Callback
{
	Chronometer timer = null;
	ProgressBar progressBar = null;
	MediaRecorder recorder;
	String outputPath = "";
	SurfaceHolder surfaceHolder;
	boolean recording;
	/**
	 * Backup of an earlier clip: the recording path with "tmp" appended, filled by
	 * backupRecording.
	 */
	File tempFile;
	Camera camera;
	/**
	 * Recording limit in seconds, chosen in onCreate from vipDuration or freeDuration.
	 */
	int maxDuration;
	Button sendButton;
	MediaRecorder.OnInfoListener infoListener;
	/**
	 * When false, surfaceDestroyed deletes the backup file.
	 */
	boolean keepTempFile;
	TextView instructionsView;
	/**
	 * Frame size requested from the recorder in configureRecorder: 800 by 480.
	 */
	private int videoWidth = 800;
	private int videoHeight = 480;
	int vipDuration = 120;
	int freeDuration = 120;
	/**
	 * Preference keys for the camera index (0 or 1, default 0) and the torch flash mode (default
	 * off).
	 */
	private String cameraPreferenceKey = "us.privovo.last_camera_preference";
	String torchPreferenceKey = "us.privovo.camera_torch";
	SharedPreferences preferences;
	/**
	 * Set by openCamera: true when the opened camera reports any flash mode. flashHandler reads it
	 * to show or hide the flash control.
	 */
	boolean flashAvailable;
	ImageView flashControl;
	
	/**
	 * Releases any held camera, then opens the given index and unlocks it for MediaRecorder.
	 * finish() returns, so the open still runs after a release failure. If opening fails, camera
	 * stays null and only a log entry remains.
	 */
	private void reopenCamera(int cameraIndex)
	{
		try
		{
			if (camera != null)
				camera.release();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			showCameraError();
			finish();
		}
		try
		{
			camera = openCamera(cameraIndex);
			camera.unlock();
			Log.i("Camera", camera.toString());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Copies src to dst with a single transferTo over file channels. Both channels are closed in
	 * finally even when the copy throws, and the exception still reaches the caller.
	 */
	private void copyFile(File src, File dst) throws IOException 
	{
	    FileChannel inChannel = null;
	    FileChannel outChannel = null;
	    try
	    {
	        inChannel = new FileInputStream(src).getChannel();
	        outChannel = new FileOutputStream(dst).getChannel();
	        inChannel.transferTo(0, inChannel.size(), outChannel);
	    } 
	    finally 
	    {
	        if (inChannel != null)
	            inChannel.close();
	        if (outChannel != null)
	            outChannel.close();
	    }
	}
	
	void setFlashIcon(String flashMode)
	{
		if (flashMode.equals(Camera.Parameters.FLASH_MODE_TORCH))
			flashControl.setImageResource(R.drawable.camera_flash_on);
		else
			flashControl.setImageResource(R.drawable.camera_flash_off);
	}
	
	/**
	 * Receives the flash mode that openCamera posts as msg.obj and updates the flash control. The
	 * handler is built without a looper argument, so it runs on the thread that created the
	 * activity.
	 */
	private Handler flashHandler = new Handler(new Handler.Callback()
    {
        public boolean handleMessage(Message msg)
        {
        	if (flashAvailable)
        	{
        		flashControl.setVisibility(View.VISIBLE);
        		setFlashIcon((String)msg.obj);
        	}
        	else
        	{
        		flashControl.setVisibility(View.GONE);
        	}
			return true;
        }
    });
	
	/**
	 * Toggles the flash between torch and off. Each branch updates the icon, the camera parameters
	 * and the saved preference together, so the next openCamera restores the same mode.
	 */
	public class FlashClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			String flashMode = camera.getParameters().getFlashMode();
			if (flashMode.equals(Camera.Parameters.FLASH_MODE_TORCH))
			{
				Camera.Parameters p = camera.getParameters();
				p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
				setFlashIcon(Camera.Parameters.FLASH_MODE_OFF);
				camera.setParameters(p);
				
				SharedPreferences.Editor editor = preferences.edit();
				editor.putString(torchPreferenceKey, Camera.Parameters.FLASH_MODE_OFF);
				// commit writes synchronously, so the new mode is stored before the next
				// openCamera reads it.
				editor.commit();
			}
			else
			{
				Camera.Parameters p = camera.getParameters();
				p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
				setFlashIcon(Camera.Parameters.FLASH_MODE_TORCH);
				camera.setParameters(p);
				
				SharedPreferences.Editor editor = preferences.edit();
				editor.putString(torchPreferenceKey, Camera.Parameters.FLASH_MODE_TORCH);
				editor.commit();
			}
			
		}
		
	}
	
	/**
	 * Opens the camera at the index and applies the saved flash mode only when the camera reports
	 * a mode. It always posts the resulting mode to flashHandler. It returns the camera, or null
	 * when Camera.open throws.
	 */
	private Camera openCamera(int cameraIndex)
	{
		Camera c = null;
		String flashMode;
		try
		{
			c = Camera.open(cameraIndex);
			// A null flash mode means the camera has no flash, so flash is marked unavailable and
			// the control will be hidden.
			if (c.getParameters().getFlashMode() == null)
			{
				flashAvailable = false;
				flashMode = Camera.Parameters.FLASH_MODE_OFF;
			}
			else
			{
				flashAvailable = true;
				Camera.Parameters params = c.getParameters();
				flashMode = preferences.getString(torchPreferenceKey, Camera.Parameters.FLASH_MODE_OFF);
				params.setFlashMode(flashMode);
				c.setParameters(params);
			}
		}
		catch (Exception e)
		{
			flashAvailable = false;
			flashMode = Camera.Parameters.FLASH_MODE_OFF;
		}
		// This message is sent on both success and failure, so the flash control always matches
		// the camera just opened.
		Message msg = new Message();
		msg.obj = flashMode;
		flashHandler.sendMessage(msg);
		return c;
	}
	
	/**
	 * Moves an existing clip at outputPath into tempFile before a new recorder overwrites
	 * outputPath. The original is deleted only after the copy succeeds; a failed copy is only
	 * logged.
	 */
	final void backupRecording()
	{
		try
		{
			File video = new File(outputPath);
			if (video.exists())
			{
				copyFile(video, tempFile);
				video.delete();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds a new recorder in the order MediaRecorder requires: camera, then sources, output
	 * format, encoders, and finally size, file and limits. Before that it backs up the previous
	 * clip and reopens the camera, which reopenCamera leaves unlocked for the recorder.
	 */
	private void configureRecorder(int cameraIndex)
	{
		recorder = new MediaRecorder();
		recorder.setOnInfoListener(infoListener);
		backupRecording();
		reopenCamera(cameraIndex);
		// Without a camera the recorder opens one itself; if it is busy, prepare fails and the
		// camera error is shown.
		if (camera != null)
			recorder.setCamera(camera);
		recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
		recorder.setVideoSource(MediaRecorder.VideoSource.DEFAULT);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		recorder.setVideoEncoder(MediaRecorder.VideoEncoder.MPEG_4_SP);
		recorder.setVideoSize(videoWidth, videoHeight);
		recorder.setOutputFile(outputPath);
		// The limit is in milliseconds with one second of slack: 120 s gives 121000 ms.
		recorder.setMaxDuration(maxDuration * 1000 + 1000);
		// Size cap of 5,000,000 bytes. Reaching this cap or the duration limit is reported to
		// infoListener.
		recorder.setMaxFileSize(5000000);
	}
	
	/**
	 * Attaches the preview surface, which must happen before prepare, and then prepares the
	 * configured recorder. A failure shows the camera error and finishes the activity.
	 */
	private void prepareRecorder()
	{
		recorder.setPreviewDisplay(surfaceHolder.getSurface());
		try
		{
			recorder.prepare();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			showCameraError();
			finish();
		}
	}
	
	/**
	 * Resets and releases the recorder, then locks the camera back to this process so its preview
	 * can continue. Nothing happens when there is no recorder.
	 */
	private void releaseRecorder()
	{
		try
		{
			if (recorder != null)
			{
				recorder.reset();
				recorder.release();
				recorder = null;
				camera.lock();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Configure, prepare and start must run in this order. The timer base is set just before
	 * start, so elapsed time counts from the start of recording. The send button stays hidden
	 * while recording.
	 */
	final void startRecording()
	{
		sendButton.setVisibility(View.INVISIBLE);
		configureRecorder(getCameraIndex());
		prepareRecorder();
		recording = true;
		instructionsView.setText(getString(R.string.layout_video_tap_to_stop));
		progressBar.setProgress(0);
		timer.setBase(SystemClock.elapsedRealtime());
		timer.start();
		try
		{
			recorder.start();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			showCameraError();
			finish();
		}
	}
	
	/**
	 * Stops the timer and the recorder, releases the recorder and relocks the camera, then shows
	 * the send button for the finished clip. A failed stop, for example one called too soon after
	 * start, is only logged. A failed release or lock shows the camera error and finishes the
	 * activity.
	 */
	final void stopRecording()
	{
		timer.stop();
		try
		{
			recorder.stop();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		recording = false;
		instructionsView.setText(getString(R.string.layout_video_tap_to_start));
		try
		{
			releaseRecorder();
			camera.lock();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			showCameraError();
			finish();
		}
		sendButton.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Reads the saved camera index, or 0 when none has been saved.
	 */
	private int getCameraIndex()
	{
		return preferences.getInt(cameraPreferenceKey, 0);
	}
	
	private void showCameraError()
	{
		Toast.makeText(this, getString(R.string.error_cannot_connect_to_camera), Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Switch between the two cameras and restart the preview.
	 */
	public void switchCamera()
	{
		// Only switch if there is more than one camera on the device
		if (Camera.getNumberOfCameras() > 1)
		{
			// getting the active camera preference from shared prefs
			int cameraPref = preferences.getInt(cameraPreferenceKey, 0);
			//switching between the two camera options
			if (cameraPref == 0)
			{
				//As we're on camera 0 we'll switch to camera 1
				cameraPref = 1;
			}
			else
			{
				//As we're on camera 1 we'll switch to camera 0
				cameraPref = 0;
			}
			//Saving the active camera preference
			SharedPreferences.Editor editor = preferences.edit();
			editor.putInt(cameraPreferenceKey, cameraPref);
			editor.commit();
			try
			{
				// The held camera is released before the other index is opened, so the new open
				// does not collide with a camera still held.
				releaseCamera();
				camera = openCamera(cameraPref);
				camera.setPreviewDisplay(surfaceHolder);
				camera.startPreview();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Release the camera for other applications.
	 */
	public void releaseCamera()
	{
		// Stops the preview, clears the callback, relocks and releases the camera, then nulls the
		// field so later calls skip it. Any exception is ignored without logging.
		try 
		{
			if(camera != null)
			{
				camera.stopPreview();
				camera.setPreviewCallback(null);
				camera.lock();
				camera.release();
				camera = null;
			}
		}
		catch(Exception e)
		{
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Both durations are 120, so this gives 120 either way.
		if (ChatActivity.vipEnabled)
			maxDuration = vipDuration;
		else
			maxDuration = freeDuration;
		preferences = this.getSharedPreferences(Main.sharedPreferencesName, 0);
		ChatActivity.createMediaDirectory(this);
		// A timestamp in milliseconds names the file, so each activity instance writes a new file
		// into the media directory created just above.
		outputPath = this.getFilesDir() + File.separator + "media" + File.separator + String.valueOf(Calendar.getInstance().getTimeInMillis());
		tempFile = new File(outputPath + "tmp");
		setContentView(R.layout.video);
		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.surface_camera);
		sendButton = (Button) findViewById(R.id.button_sendVideo);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		timer = (Chronometer) findViewById(R.id.chronometer);
		instructionsView = (TextView) findViewById(R.id.videoRecordingInstructions);
		flashControl = (ImageView) findViewById(R.id.camera_flash_control);
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(this);
		// Devices before Honeycomb need push-buffer surfaces for a camera preview; later versions
		// set the type automatically.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		surfaceView.setClickable(true);
		timer.setOnChronometerTickListener(new RecordingTickListener(this));
		sendButton.setVisibility(View.INVISIBLE);
		sendButton.setOnClickListener(new VideoDoneClickListener(this));
		// infoListener must exist before any recording starts, because configureRecorder hands it
		// to each new recorder.
		infoListener = new RecorderInfoListener(this);
		surfaceView.setOnTouchListener(new VideoTouchListener(this, this));
		flashControl.setOnClickListener(new FlashClickListener());
	}
	
	@Override
	public void onPause()
	{
		// A recording in progress is stopped first, so the clip is finished before the camera is
		// released.
		if (recording)
			stopRecording();
		// Release the Camera because we don't need it when paused
		// and other activities might need to use it.
		releaseCamera();
		super.onPause();
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		try
		{
			// Any failure here, including a null camera from openCamera, lands in the catch, which
			// shows the camera error and finishes the activity.
			camera = openCamera(getCameraIndex());
			Camera.Parameters params = camera.getParameters();
			// Continuous video focus is requested, but a rejection is ignored because some cameras
			// do not support that mode.
			params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
			try
			{
				camera.setParameters(params);
			}
			catch (Exception err)
			{ }
            camera.setPreviewDisplay(surfaceHolder);
			camera.startPreview();
		}
		catch (Exception e)
		{
			showCameraError();
			finish();
		}
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
	}
	
	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		// The Surface has been created, tell the camera where to draw.
		try 
		{
        	camera.setPreviewDisplay(holder);
        	camera.startPreview();
			// With the "quickReply" extra, recording starts as soon as the preview is up, without
			// a touch.
			if (getIntent().hasExtra("quickReply"))
			{
				startRecording();
			}
		}
		catch(Exception e)
		{
			Log.i("Error setting camera preview: ", e.getMessage());
		}
	}
	
	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		// stop recording and release the recorder
		if (recording)
		{
			try
			{
				recorder.stop();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			recording = false;
		}
		if (recorder != null)
			recorder.release();
		recorder = null;
		// Unless keepTempFile is set, the backup made by backupRecording is deleted.
		if (!keepTempFile)
			tempFile.delete();
		// The activity finishes because the surface it previews and records onto is gone.
		finish();
	}
}
