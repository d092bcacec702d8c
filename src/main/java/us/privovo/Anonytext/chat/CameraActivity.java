/*
 * Shows a live camera preview and takes one JPEG into a file under the app's media folder.
 * onResume opens the camera from the saved index and configureCamera applies flash and
 * orientation; surfaceCreated attaches the preview when the surface arrives later. The shutter
 * listener calls lockCamera, whose picture callback writes the file and posts what 1 to
 * frameHandler. A tap goes through startCameraPreview, whose one-shot preview callback resets the
 * buttons. exposureLocked is the shared flag that keeps the preview off while a photo is shown;
 * onPause releases the camera and onDestroy deletes the file unless resultSaved was set.
 */
package us.privovo.Anonytext.chat;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

import us.privovo.Anonytext.Main;
import us.privovo.Anonytext.R;

/**
 * Takes one photo with a live camera preview. The chosen camera index and flash mode persist in
 * shared preferences across launches.
 */
public class CameraActivity extends Activity implements SurfaceHolder.Callback
{
	/**
	 * Fixed in onCreate; every shot overwrites the same file.
	 */
	File outputFile;
	/**
	 * Checked only in onDestroy; the file is deleted unless this is true.
	 */
	boolean resultSaved;
	/**
	 * Set in lockCamera and cleared by switchCamera or a failed takePicture; while true, onResume,
	 * surfaceCreated and startCameraPreview leave the preview stopped.
	 */
	boolean exposureLocked;
	ImageButton shutterButton;
	View overlay;
	Camera camera;
	/**
	 * Written by configureCamera from whether the camera reports a flash mode, and read by
	 * setFlashIcon.
	 */
	boolean flashSupported;
	SharedPreferences preferences;
	/**
	 * Holds the saved flash mode string; when absent, configureCamera uses FLASH_MODE_AUTO.
	 */
	String flashPreferenceKey = "us.privovo.camera_flash";
	private String cameraPreferenceKey = "us.privovo.last_camera_preference";
	ImageView flashControl;
	SurfaceHolder surfaceHolder;
	/**
	 * Enabled in onResume and disabled in onPause, so it listens only while the activity is in
	 * front.
	 */
	CameraOrientationListener orientationListener;
	
	/**
	 * Built on the main thread when the activity is constructed. what 0 is the preview state,
	 * what 1 the retake state.
	 */
	Handler frameHandler = new Handler(new CameraShutterHandler(this));
	
	/**
	 * Carries the flash mode string (msg.obj) from any thread to the flash control.
	 */
	Handler flashHandler = new Handler(new CameraFlashHandler(this));
	
	/**
	 * Registered as a one-shot callback, so it fires only for the first frame after each
	 * startCameraPreview.
	 */
	CameraPreviewCallback previewCallback = new CameraPreviewCallback(this);
	
	/**
	 * Writes the JPEG into outputFile, then switches the buttons to the retake state.
	 */
	private Camera.PictureCallback pictureCallback = new Camera.PictureCallback()
	{
		@Override
		public void onPictureTaken(byte[] data, Camera camera)
		{
			try
			{
				// If the write throws, the error is printed and the retake message below is still
				// sent.
				FileOutputStream out = new FileOutputStream(outputFile);
				out.write(data);
				out.close();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			// Message 1 reaches CameraShutterHandler through frameHandler and switches the buttons
			// to the retake state.
			frameHandler.sendEmptyMessage(1);
		}
	};
	
	/**
	 * Shows the icon of the given flash mode, or hides the control when the camera has no flash.
	 */
	void setFlashIcon(String flashMode)
	{
		if (!flashSupported)
		{
			flashControl.setVisibility(View.GONE);
			return;
		}
		flashControl.setVisibility(View.VISIBLE);
		// Any mode other than auto or on, including an unknown saved value, shows the off icon.
		if (flashMode.equals(Camera.Parameters.FLASH_MODE_AUTO))
			flashControl.setImageResource(R.drawable.camera_flash_auto);
		else if (flashMode.equals(Camera.Parameters.FLASH_MODE_ON))
			flashControl.setImageResource(R.drawable.camera_flash_on);
		else
			flashControl.setImageResource(R.drawable.camera_flash_off);
	}
	
	int getCameraId()
	{
		// Defaults to camera 0 when nothing is saved.
		return preferences.getInt(cameraPreferenceKey, 0);
	}
	
	/**
	 * Applies the saved flash mode and turns the preview to match the display. A null flash mode
	 * means the camera has no flash. The flash control is updated through flashHandler, so this
	 * may run on any thread.
	 */
	final void configureCamera(Context context, int cameraId, Camera camera)
	{
		// Stays off when the camera has no flash or getParameters throws, so the icon always
		// receives a defined mode.
		String flashMode = Camera.Parameters.FLASH_MODE_OFF;
		try
		{
			Camera.Parameters params = camera.getParameters();
			flashSupported = params.getFlashMode() != null;
			if (flashSupported)
			{
				flashMode = preferences.getString(flashPreferenceKey, Camera.Parameters.FLASH_MODE_AUTO);
				params.setFlashMode(flashMode);
				camera.setParameters(params);
			}
			Camera.CameraInfo info = new Camera.CameraInfo();
			Camera.getCameraInfo(cameraId, info);
			// getRotation gives 0 to 3 quarter turns, so degrees is 0, 90, 180 or 270. Front
			// example: sensor 270, display 90 gives (360 - 360 % 360) % 360 = 0. Back example:
			// sensor 90, display 270 gives (90 - 270 + 360) % 360 = 180; the +360 keeps the result
			// non-negative.
			int degrees = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation() * 90;
			// The front camera is mirrored, so its preview turns the other way.
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
				camera.setDisplayOrientation((360 - (info.orientation + degrees) % 360) % 360);
			else
				camera.setDisplayOrientation((info.orientation - degrees + 360) % 360);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// Sent after the try, so the icon is refreshed even when configuration failed.
		Message msg = new Message();
		msg.obj = flashMode;
		flashHandler.sendMessage(msg);
	}
	
	/**
	 * Locks exposure and white balance and takes the photo. The preview stops with the shot until
	 * the shutter button is tapped again.
	 */
	final void lockCamera()
	{
		// Set before takePicture so a tap or resume during the shot does not restart the preview.
		exposureLocked = true;
		try
		{
			Camera.Parameters parameters = camera.getParameters();
			// Each lock is applied only where supported; if setting the parameters throws, the
			// picture is still attempted.
			if (parameters.isAutoExposureLockSupported())
				parameters.setAutoExposureLock(true);
			if (parameters.isAutoWhiteBalanceLockSupported())
				parameters.setAutoWhiteBalanceLock(true);
			camera.setParameters(parameters);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		try
		{
			// Only the JPEG callback is passed; there is no shutter or raw callback.
			camera.takePicture(null, null, pictureCallback);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// Cleared on failure so the preview can be restarted by a tap.
			exposureLocked = false;
			showCameraError();
		}
	}
	
	/**
	 * Restarts the preview unless a photo is being shown. The first frame resets the buttons.
	 */
	final void startCameraPreview()
	{
		// Does nothing when camera is null, as between onPause and onResume.
		if (camera != null && !exposureLocked)
		{
			try
			{
				camera.setOneShotPreviewCallback(previewCallback);
				camera.startPreview();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Switch between the two cameras and restart the preview. Runs off the UI thread; a photo
	 * already taken stays in outputFile.
	 */
	final void switchCamera()
	{
		// Only switch if there is more than one camera on the device
		if (Camera.getNumberOfCameras() > 1)
		{
			// Only indexes 0 and 1 are used: 0 becomes 1, and any other saved value becomes 0.
			int cameraId = getCameraId() == 0 ? 1 : 0;
			SharedPreferences.Editor editor = preferences.edit();
			// commit() writes synchronously, so the new index is stored before the camera is
			// reopened.
			editor.putInt(cameraPreferenceKey, cameraId);
			editor.commit();
			try
			{
				// The old camera must be released before another can be opened.
				releaseCamera();
				camera = Camera.open(cameraId);
				configureCamera(this, cameraId, camera);
				camera.setPreviewDisplay(surfaceHolder);
				// Cleared because the new camera starts live; message 0 then puts the buttons back
				// in the preview state.
				exposureLocked = false;
				camera.startPreview();
				frameHandler.sendEmptyMessage(0);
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
		// Any exception is swallowed. camera is cleared only when every step succeeds.
		try 
		{
			if (camera != null)
			{
				camera.stopPreview();
				camera.setPreviewCallback(null);
				camera.release();
				camera = null;
			}
		}
		catch (Exception e)
		{
		}
	}
	
	private void showCameraError()
	{
		Toast.makeText(this, getString(R.string.error_cannot_connect_to_camera), Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * The output is "<files>/media/<current millis>".
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Mode 0 is MODE_PRIVATE.
		preferences = this.getSharedPreferences(Main.sharedPreferencesName, 0);
		// The media folder is created before the output path is built, so the later write lands in
		// an existing folder.
		ChatActivity.createMediaDirectory(this);
		outputFile = new File(this.getFilesDir() + File.separator + "media" + File.separator + String.valueOf(Calendar.getInstance().getTimeInMillis()));
		setContentView(R.layout.camera);
		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.surface_camera);
		overlay = findViewById(R.id.camera_overlay);
		flashControl = (ImageView) findViewById(R.id.camera_flash_control);
		shutterButton = (ImageButton) findViewById(R.id.button_shutter);
		Button doneButton = (Button) findViewById(R.id.button_done);
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(this);
		// Before Honeycomb, a camera preview surface needs the push-buffers type.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		surfaceView.setClickable(true);
		// Taps and swipes on the preview go to CameraTouchListener, which switches camera on
		// background threads.
		surfaceView.setOnTouchListener(new CameraTouchListener(this, this));
		overlay.setVisibility(View.INVISIBLE);
		shutterButton.setOnClickListener(new CameraLockClickListener(this));
		doneButton.setOnClickListener(new CameraDoneClickListener(this));
		flashControl.setOnClickListener(new FlashModeClickListener(this));
		// Created here but only started in onResume.
		orientationListener = new CameraOrientationListener(this, this, SensorManager.SENSOR_DELAY_NORMAL);
	}
	
	@Override
	public void onPause()
	{
		orientationListener.disable();
		// Release the Camera because we don't need it when paused
		// and other activities might need to use it.
		releaseCamera();
		super.onPause();
	}
	
	@Override
	public void onResume()
	{
		// The camera is reopened on every resume. While a photo is shown, the preview stays off.
		super.onResume();
		orientationListener.enable();
		try
		{
			int cameraId = getCameraId();
			// Camera.open throws when the camera cannot be opened, for example while another app
			// holds it; the catch then shows the error and finishes.
			camera = Camera.open(cameraId);
			configureCamera(this, cameraId, camera);
			camera.setPreviewDisplay(surfaceHolder);
			if (!exposureLocked)
				camera.startPreview();
		}
		catch (Exception e)
		{
			showCameraError();
			finish();
		}
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// A photo that was not handed back is not kept.
		if (!resultSaved)
			outputFile.delete();
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
	}
	
	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		// The surface can arrive after onResume, so the preview starts here too.
		try 
		{
			// If onResume failed to open the camera, camera is null here and the resulting
			// exception is only printed.
			camera.setPreviewDisplay(holder);
			if (!exposureLocked)
				camera.startPreview();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
	}
}
